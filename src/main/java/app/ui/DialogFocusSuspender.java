/*
 * Dialog show listener that takes focus away from the player view while the dialog is open and
 * then scrolls a list to a given position. The three caller-owned arrays receive the player view's
 * original focus settings at index 0. That is the only way the saved values leave this listener.
 */
package app.ui;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DialogFocusSuspender implements android.content.DialogInterface.OnShowListener {
    public final VideoPlayerActivity_TV activity;
    public final int[] savedFocusability;
    public final boolean[] savedFocusable;
    public final boolean[] savedFocusableInTouch;
    public final androidx.recyclerview.widget.RecyclerView list;
    public final int position;

    public DialogFocusSuspender(VideoPlayerActivity_TV activity, int[] savedFocusability, boolean[] savedFocusable, boolean[] savedFocusableInTouch, androidx.recyclerview.widget.RecyclerView list, int position) {
        this.activity = activity;
        this.savedFocusability = savedFocusability;
        this.savedFocusable = savedFocusable;
        this.savedFocusableInTouch = savedFocusableInTouch;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onShow(android.content.DialogInterface d) {
        // 1. FREEZE the root focus
        if (activity.playerView != null) {
            // The values are saved before they are changed, so the arrays hold the player view's
            // settings from before the dialog was shown.
            savedFocusability[0] = activity.playerView.getDescendantFocusability();
            savedFocusable[0] = activity.playerView.isFocusable();
            savedFocusableInTouch[0] = activity.playerView.isFocusableInTouchMode();

            // Blocking descendants and turning off both focusable flags stops the player view and
            // its children from taking focus.
            activity.playerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            activity.playerView.setFocusable(false);
            activity.playerView.setFocusableInTouchMode(false);
        }
        // 2. Defer the scroll to the list's message queue
        list.post(new RecyclerScrollTask(list, position, 5));
    }
}
