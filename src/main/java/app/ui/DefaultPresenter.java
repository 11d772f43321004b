/*
 * Provides one shared INSTANCE of this k1_2 subclass, so callers reuse it instead of constructing
 * their own.
 */
package app.ui;

public final class DefaultPresenter extends androidx.leanback.widget.k1_2 {
    public static final DefaultPresenter INSTANCE = new DefaultPresenter();
}
