package app.ui;

import android.os.Handler;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.ExecutorService;

/**
 * Reads the active profile (userId) from the database off the main thread and shows its name and
 * avatar in the films screen's side menu (UiTask kind 2, on mainHandler); a missing profile shows
 * the generic profile label. An executor created just for this task (shutdownAfter) is shut down
 * when it is done.
 */
public final class ExecutorTask implements Runnable {
    public final FilmsActivity activity;
    public final long userId;
    public final Handler mainHandler;
    public final boolean shutdownAfter;
    public final ExecutorService executor;

    public ExecutorTask(FilmsActivity activity, long userId, Handler mainHandler, boolean shutdownAfter, ExecutorService executor) {
        this.activity = activity;
        this.userId = userId;
        this.mainHandler = mainHandler;
        this.shutdownAfter = shutdownAfter;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            UserEntity user = null;
            try {
                AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                user = db != null ? db.getUserDao().findById(userId) : null;
            } catch (Exception e) {
                Log.e("FilmsActivity", "Profil " + userId + " illisible", e);
            }
            mainHandler.post(new UiTask(activity, user, 2));
        } finally {
            if (shutdownAfter) executor.shutdown();
        }
    }
}
