/*
 * A label paired with its value text, both plain strings.
 */
package app.core.data;

public class StatisticRow {
    public String label;
    public String value;
}
