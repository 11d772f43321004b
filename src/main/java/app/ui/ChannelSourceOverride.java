/*
 * Immutable value pairing a preferred source id with a strict-mode flag. Equality and hashing both
 * use the two fields.
 */
package app.ui;

public final class ChannelSourceOverride {
    public final long preferredSourceId;
    public final boolean strictMode;

    public ChannelSourceOverride(long preferredSourceId, boolean strictMode) {
        this.preferredSourceId = preferredSourceId;
        this.strictMode = strictMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ChannelSourceOverride)) {
            return false;
        } else {
            ChannelSourceOverride that = (ChannelSourceOverride) other;
            // Both fields must match for two overrides to be equal; the id is checked first.
            if (this.preferredSourceId != that.preferredSourceId) {
                return false;
            } else {
            return this.strictMode == that.strictMode;
        }}
    }

    @Override
    public int hashCode() {
        // Combines the fields with a multiplier of 31, in line with equals. For id 5 and true:
        // Long.hashCode(5) is 5, times 31 gives 155, and adding Boolean.hashCode(true), which is
        // 1231, gives 1386.
        int result = Long.hashCode(this.preferredSourceId);
        result = result * 31 + Boolean.hashCode(this.strictMode);
        return result;
    }

    @Override
    public String toString() {
        return "ChannelSourceOverrideConfig(preferredSourceId=" +
                this.preferredSourceId + ", strictMode=" + this.strictMode + ")";
    }
}
