/*
 * Runs cleanup when a dialog is dismissed. The mode field picks one of two actions, and the
 * untyped target and extra fields are cast differently for each mode. Mode 0 applies saved focus
 * settings back onto the video player's view. Any other mode hides the keyboard on two EditTexts
 * and, if the activity is still alive, posts a DispatchRunnable2 of kind 7 with a view onto the UI
 * thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.support.CommonUtils;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;


    public DismissHandler(KeyEvent.Callback target, Object extra1, Object extra2, Object extra3,  int mode) {
        this.mode = mode;
        this.target = target;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    @Override
    public final void onDismiss(DialogInterface unused) {

        switch (mode) {
            case 0: {
                final VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                ViewGroup root = activity.playerView;
                if (root != null) {
                    // extra1 must be an int[] and extra2 and extra3 boolean[]; only element 0 of
                    // each is applied, and any other type throws ClassCastException.
                    root.setDescendantFocusability(((int[]) extra1)[0]);
                    root.setFocusable(((boolean[]) extra2)[0]);
                    root.setFocusableInTouchMode(((boolean[]) extra3)[0]);
                }
                break;
            }
            default: {
                CommonUtils.hideKeyboard((EditText) target);
                CommonUtils.hideKeyboard((EditText) extra1);
                FragmentActivity activity = (FragmentActivity) extra2;
                // Skips posting when the activity is finishing or destroyed, so no UI work is
                // queued onto an activity that is going away.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new DispatchRunnable2(activity, (View)extra3, 7));
                }
                break;
            }

        }
    }
}
