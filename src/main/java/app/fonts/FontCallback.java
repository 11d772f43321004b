package app.fonts;

import android.graphics.Typeface;

/** Told when a requested font is ready or could not be loaded. */
public interface FontCallback {
    void onFontRetrieved(Typeface typeface);

    void onFontRetrievalFailed(int reason);
}
