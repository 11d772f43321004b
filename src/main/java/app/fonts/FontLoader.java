package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/** Loads a bundled font resource; null when it cannot be read. */
public final class FontLoader {
    private FontLoader() {
    }

    public static Typeface loadFont(int fontResId, Context context) {
        return ResourcesCompat.getFont(context, fontResId);
    }
}
