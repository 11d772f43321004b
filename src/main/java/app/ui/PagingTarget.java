/*
 * Value object pairing a target position with a flag saying whether reaching it wrapped around.
 * Equality, hashing and the text form all use both fields, so instances with the same values
 * behave as equal keys and compare equal.
 */
package app.ui;

/**
 * Holder immuable pour une position ciblée avec indication de wrap-around.
 */
public final class PagingTarget {

    public final int targetPosition;
    public final boolean wrapped;

    public PagingTarget(int targetPosition, boolean wrapped) {
        this.targetPosition = targetPosition;
        this.wrapped = wrapped;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PagingTarget)) {
            return false;
        }
        PagingTarget that = (PagingTarget) other;
        return targetPosition == that.targetPosition && wrapped == that.wrapped;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination; for example, position 3 not wrapped gives 31*3
        // + 1237 = 1330.
        int result = Integer.hashCode(targetPosition);
        return 31 * result + Boolean.hashCode(wrapped);
    }

    @Override
    public final String toString() {
        return "PagingTarget(targetPosition=" + targetPosition + ", wrapped=" + wrapped + ")";
    }
}
