/*
 * A one-shot layout listener that shifts textView vertically by the on-screen vertical distance
 * between firstView and secondView, after taking away textView's own top.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;


public final class LayoutAlignListener implements View.OnLayoutChangeListener {
    @NonNull
    public final View firstView;
    @NonNull
    public final View secondView;
    @NonNull
    public final TextView textView;

    public LayoutAlignListener(@NonNull View a, @NonNull View b, @NonNull TextView c) {
        this.firstView = a;
        this.secondView = b;
        this.textView = c;
    }

    @Override
    public void onLayoutChange(@NonNull View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // Removed first, so the adjustment runs on the first layout change only.
        view.removeOnLayoutChangeListener(this);

        int[] bloc1 = new int[2];

        this.firstView.getLocationOnScreen(bloc1);

        int[] bloc2 = new int[2];

        this.secondView.getLocationOnScreen(bloc2);

        int mTvDelta = bloc2[1] - bloc1[1];

        int mTextViewTop = this.textView.getTop();

        // For example, firstView at screen y 100, secondView at y 340 and a textView top of 200
        // give a translation of 240 - 200 = 40.
        this.textView.setTranslationY((float) (mTvDelta - mTextViewTop));
    }


}
