package app.ui;

import android.text.TextUtils;
import android.widget.TextView;

/** Starts the marquee of a one-line title once it is laid out (kind 3). */
public final class TextScroller implements Runnable {
    public final TextView textView;
    public final int kind;

    public TextScroller(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }
}
