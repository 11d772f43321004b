/*
 * A text view that keeps a plain-string copy of whatever text it is given, shows that text, then
 * posts a follow-up action to run after the current UI work; repeatSummary can later replace the
 * display with five copies of the saved string.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.UiActionRunnable;

public class SeriesSummaryScrollView extends AppCompatTextView {

    protected SeriesSummaryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the last text passed to setText, not the repeated text that repeatSummary displays.
     */
    public String summaryText;

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // Null text is saved as an empty string, so repeatSummary never appends the word null.
        summaryText = text != null ? text.toString() : "";
        super.setText(text, type);
        post(new UiActionRunnable(this, type, 7));
    }

    public static void repeatSummary(SeriesSummaryScrollView view, TextView.BufferType type) {
        // getLineCount is zero until the view has a layout, so before layout nothing is repeated.
        if (view.getLineCount() > 0) {
            int repeatCount = 5;
            StringBuilder loop = new StringBuilder();
            for (int i = 0; i < repeatCount; i++) {
                loop.append(view.summaryText).append("\n\n");
            }
            // Uses superSetText rather than setText, so the repeated copy neither overwrites
            // summaryText nor posts another action that would repeat it again.
            view.superSetText(loop, type);
        }
    }

    @Override
    public final void computeScroll() {
        throw null;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        throw null;
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != 0) {
            throw null;
        }
    }

    // Appelle directement le setText parent sans mémoriser le texte ni relancer la répétition
    private void superSetText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
