package app.onboarding;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.playlist.ui.ItemSelectionListener;

// Clase de uso múltiple: el entero elige el comportamiento.
// 0: a picked backup file is restored; 3: an avatar picked in the first-user dialog;
// 6: after an import, counts the content (background) and shows the summary; 7: the loading overlay goes.
public final class TaskListener implements ActivityResultCallback<Uri>, ItemSelectionListener, Runnable {
    public final AppIntroActivity activity;
    public final int kind;

    public TaskListener(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Uri uri) {
        activity.restoreBackup(uri);
    }

    @Override
    public void onItemSelected(int avatarResId) {
        int index = activity.avatarAdapter.items.indexOf(Integer.valueOf(avatarResId));
        if (index >= 0) {
            activity.selectedAvatarIndex = index;
            activity.avatarAdapter.selectPosition(index);
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                ContentCounts counts = activity.getContentCounts();
                activity.runOnUiThread(new ContentSummaryTask(activity, counts, 0));
                return;
            }
            case 7:
                activity.dismissLoadingDialog();
                activity.hideLoadingModal();
                return;
            default:
        }
    }
}
