/*
 * Value object for three focus settings, compared and hashed field by field, so two states with
 * equal settings count as equal.
 */
package app.ui;

import app.sync.StringUtils;

public final class StaticMenuFocusState {
    public final boolean focusable;
    public final boolean focusableInTouchMode;
    public final int descendantFocusability;

    /**
     * The parameter order puts descendantFocusability first, unlike the field order.
     */
    public StaticMenuFocusState(int descendantFocusability, boolean focusable, boolean focusableInTouchMode) {
        this.focusable = focusable;
        this.focusableInTouchMode = focusableInTouchMode;
        this.descendantFocusability = descendantFocusability;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null.
        if (!(other instanceof StaticMenuFocusState)) {
            return false;
        }
        StaticMenuFocusState state = (StaticMenuFocusState) other;
        if (this.focusable != state.focusable) {
            return false;
        }
        if (this.focusableInTouchMode != state.focusableInTouchMode) {
            return false;
        }
        return this.descendantFocusability == state.descendantFocusability;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the same fields as equals, folded with 31; e.g. focusable true (1231),
        // focusableInTouchMode false (1237) and descendantFocusability 0 give (1231*31 + 1237)*31
        // + 0 = 1221338.
        return Integer.hashCode(this.descendantFocusability) + ((Boolean.hashCode(this.focusableInTouchMode) + (Boolean.hashCode(this.focusable) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("StaticMenuFocusState(focusable=");
        sb.append(this.focusable);
        sb.append(", focusableInTouchMode=");
        sb.append(this.focusableInTouchMode);
        sb.append(", descendantFocusability=");
        return StringUtils.appendValue(sb, this.descendantFocusability, ")");
    }
}
