package app.ui;

import java.util.function.BiFunction;

/**
 * {@link java.util.function.BiFunction} that returns the larger of two integers.
 */
public final class MaxMerger implements BiFunction<Integer, Integer, Integer> {
    @Override
    public final Integer apply(Integer a, Integer b) {
        // Both arguments are unboxed, so a null argument throws NullPointerException.
        return Math.max(a, b);
    }
}
