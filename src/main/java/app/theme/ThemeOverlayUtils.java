/*
 * Builds a themed context for a view from its materialThemeOverlay attribute, then layers any
 * android:theme or app theme from the same attributes on top of that overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.apollogroup.tvplayer.R;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayUtils {
    /**
     * Index 0 is android:theme and index 1 the app theme attribute; the reads below rely on this
     * order.
     */
    public static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    // Wraps the context with the theme overlay from materialThemeOverlay, unless it is already applied.
    public static Context wrapWithOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int themeOverlayId;
        boolean hasMatchingThemeOverlay;
        TypedArray a = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        // 0 means no overlay was found in the attributes, default style attribute or default style
        // resource.
        int themeOverlayId2 = a.getResourceId(0, 0);
        a.recycle();
        // Returns the context unchanged when it is already a ContextThemeWrapper whose theme equals this overlay id,
        // so the same overlay is not wrapped twice.
        if (!(context instanceof ContextThemeWrapper)) {
            hasMatchingThemeOverlay = false;
            themeOverlayId = themeOverlayId2;
        } else if (((ContextThemeWrapper) context).getThemeResId() == themeOverlayId2) {
            hasMatchingThemeOverlay = true;
            themeOverlayId = themeOverlayId2;
        } else {
            hasMatchingThemeOverlay = false;
            themeOverlayId = themeOverlayId2;
        }
        if (themeOverlayId == 0 || hasMatchingThemeOverlay) {
            return context;
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeOverlayId);
        TypedArray t = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int theme = t.getResourceId(0, 0);
        int fallbackTheme = t.getResourceId(1, 0);
        t.recycle();
        // android:theme takes precedence; the app theme is used only when android:theme is absent.
        int theme2 = theme == 0 ? fallbackTheme : theme;
        if (theme2 != 0) {
            // Applied with force true so the view's own theme values override those from the
            // overlay.
            contextThemeWrapper.getTheme().applyStyle(theme2, true);
        }
        return contextThemeWrapper;
    }
}
