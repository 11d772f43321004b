/*
 * Exposes one shared instance through INSTANCE; the class adds no members of its own.
 */
package app.ui;

public final class NoOpPresenter extends androidx.leanback.widget.k1_2 {
        public static final NoOpPresenter INSTANCE = new NoOpPresenter();
    }
