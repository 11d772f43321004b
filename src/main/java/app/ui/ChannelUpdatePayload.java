/*
 * Immutable update payload whose only field, updateProgram, is always true, so equals treats every
 * instance as equal to every other and all instances share one hash code.
 */
package app.ui;

public final class ChannelUpdatePayload {
    public final boolean updateProgram = true;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelUpdatePayload)) {
            return false;
        }
        ChannelUpdatePayload other = (ChannelUpdatePayload) obj;
        return this.updateProgram == other.updateProgram;
    }

    @Override
    public final int hashCode() {
        // Same value for every instance: 1237 + 1231 * 31 = 39398.
        return Boolean.hashCode(false) + (Boolean.hashCode(this.updateProgram) * 31);
    }

    @Override
    public final String toString() {
        return "ChannelUpdatePayload(updateProgram=" + this.updateProgram + ", updateChannel=false)";
    }
}
