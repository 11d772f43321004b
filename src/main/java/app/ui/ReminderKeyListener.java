/*
 * Listens to keys on the reminder dialog. Only Back is consumed, and one press of it dismisses the
 * reminder once.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

/** Back on the reminder popup dismisses the reminder, like its dismiss button (ReminderClickListener kind 2). */
public final class ReminderKeyListener implements DialogInterface.OnKeyListener {
    public final VideoPlayerActivity_TV activity;
    public final ReminderEntity reminder;

    public ReminderKeyListener(VideoPlayerActivity_TV activity, ReminderEntity reminder) {
        this.activity = activity;
        this.reminder = reminder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog still handles them itself.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back is consumed on both its down and up events, but the dismissal runs only on up, so
        // it does not run twice. The view passed to onClick is null.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            new ReminderClickListener(activity, reminder, 2).onClick(null);
        }
        return true;
    }
}
