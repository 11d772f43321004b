package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Failure path of a series detail lookup: kind 5 (plot) clears and hides the text, 6 (cast) and
 * 7 (genre) hide the row.
 */
public final class TextViewResetter implements Runnable {
    public final TextView view;
    public final int kind;

    public TextViewResetter(TextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (view == null) {
            return;
        }
        switch (kind) {
            case 5:
                view.setText("");
                view.setVisibility(View.GONE);
                return;
            default:
                view.setVisibility(View.GONE);
        }
    }
}
