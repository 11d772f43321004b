package app.theme;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/** A context that inflates dialogs with the given theme. */
public final class ThemedContext extends ContextThemeWrapper {

    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
