/*
 * Immutable holder for one boolean flag that is set only at construction.
 */
package app.ui;

public final class BooleanHolder {

    public final boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

}
