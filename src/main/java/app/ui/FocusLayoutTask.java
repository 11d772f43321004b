/*
 * Runs one of three actions on a LinearLayout, chosen by mode. Mode 0 requests focus when the
 * layout is non-null, mode 1 requests focus only while it is visible, and any other mode hides it
 * with GONE.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FocusLayoutTask implements Runnable {
    public final LinearLayout layout;
    public final int mode;
    
    public FocusLayoutTask(LinearLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        View view = this.layout;
        switch (mode) {
            case 0:
                if (view != null) {
                    view.requestFocus();
                }
                break;
            case 1:
                LinearLayout layout = (LinearLayout)view;
                // A layout that is not visible cannot take focus, so the request is skipped for
                // it.
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.requestFocus();
                }

                break;
            default:
                String[] labels = VideoPlayerActivity.FORCED_KEYWORDS;
                view.setVisibility(View.GONE);
        }
    }
}
