/*
 * Holds one boolean, set at construction and never changed afterwards.
 */
package app.ui;

public final class Flag {

    public final boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
