/*
 * A user's server id, decoded name and avatar address.
 */
package app.core.data.forum;

public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
}
