/*
 * Adapts an AppIntroTask to a dialog button: each click dismisses the dialog and then runs the
 * task on the calling thread. Every mode does the same two steps.
 */
package app.onboarding;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final AppIntroTask task;
    public final int mode;

    public DialogClickListener(AppIntroTask appIntroTask, int i) {
        this.mode = i;
        this.task = appIntroTask;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AppIntroTask task = this.task;
        switch (this.mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                // The dialog is dismissed before the task runs, so it is already closed if the
                // task throws or opens another screen.
                dialog.dismiss();
                task.run();
                return;
            default:
                Pattern pattern2 = AppIntroActivity.HTTP_STATUS_PATTERN;
                dialog.dismiss();
                task.run();
                return;
        }
    }
}
