/*
 * Mutable pair of an integer code and a text label, without behavior.
 */
package app.contenthash;

public final class ValueHolder {
    public int code;
    public String label;
}
