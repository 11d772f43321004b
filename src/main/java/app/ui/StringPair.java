/*
 * Holds two strings that are set once at construction and never change.
 */
package app.ui;

/* Petite paire de Strings. */
public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String f, String s) {
        this.first = f;
        this.second = s;
    }
}
