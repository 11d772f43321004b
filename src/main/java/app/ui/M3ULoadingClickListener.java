/*
 * Handles buttons of a dialog shown over M3ULoadingActivity, with mode choosing the action. Mode 0
 * sets the cancelled flag on the activity's current PlaylistLoadTask, if there is one, and closes
 * the dialog. Any other mode closes the dialog and posts an M3ULoadingTask with code 7 on the
 * activity's handler.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import app.dialog.AppDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.util.regex.Pattern;

/**
 * Dialog button listener for M3ULoadingActivity: mode 0 cancels the running load, otherwise the
 * activity's follow-up task is posted after the dialog closes.
 */
public final class M3ULoadingClickListener implements View.OnClickListener {
    public final int mode;
    public final M3ULoadingActivity activity;
    public final AppDialog dialog;

    public M3ULoadingClickListener(M3ULoadingActivity activity, AppDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                M3ULoadingActivity m3ULoadingActivity = this.activity;
                AppCompatDialog baseDialog = this.dialog;
                PlaylistLoadTask playlistLoadTask = m3ULoadingActivity.loadTask;
                if (playlistLoadTask != null) {
                    // Only the flag is set; nothing here stops the task directly, and with no task
                    // there is nothing to flag.
                    playlistLoadTask.cancelled = true;
                }
                baseDialog.dismiss();
                return;
            default:
                Pattern pattern = M3ULoadingActivity.PATTERN;
                M3ULoadingActivity m3ULoadingActivity2 = this.activity;
                this.dialog.dismiss();
                // The follow-up task runs 300 ms after the dismiss call, on the activity's
                // handler.
                m3ULoadingActivity2.handler.postDelayed(new M3ULoadingTask(m3ULoadingActivity2, 7), 300L);
                return;
        }
    }
}
