/*
 * Names the ways a forum can be displayed. Browse is the only one.
 */
package app.model;

public class ForumDisplay {
    public enum DisplayMode { Browse }
}
