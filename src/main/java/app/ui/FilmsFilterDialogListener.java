/*
 * Each instance handles one option button, and its mode picks which FilmsActivity field to change
 * or which background clear to start. For filter and favorites-type options, it records the
 * previous value, writes the new one and dismisses the dialog. It then schedules a refresh task on
 * the UI thread only if the value actually changed, so picking the current option does no further
 * work. The clear options instead show a toast and run a FilmsClearTask on a new single-thread
 * executor.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import app.util.AppUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Click listener for the FilmsActivity dialogs. Modes 0-2 set the active
 * filter, modes 3 and 4 clear the watch history and the favorites in the
 * background, and the remaining modes set the favorites type. Every mode
 * dismisses the dialog.
 */
public final class FilmsFilterDialogListener implements View.OnClickListener {

    /**
     * Fixed at construction; modes 7 and above all fall into the default branch, which selects
     * series favorites.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final AlertDialog dialog;

    public FilmsFilterDialogListener(FilmsActivity activityArg, AlertDialog dialogArg,
                                     int modeArg) {
        this.mode = modeArg;
        this.activity = activityArg;
        this.dialog = dialogArg;
    }

    /**
     * activeFilter and favoriteType must be non-null here, since equals is called on their
     * previous values.
     */
    public final void onClick(View view) {
        FilmsActivity films;
        Dialog openDialog;
        switch (this.mode) {
            case 0:
                films = this.activity;
                openDialog = this.dialog;
                // Read before overwriting so the comparison below sees the old value: switching
                // from films to all schedules the task, while all to all does not.
                String previous = films.activeFilter;
                films.activeFilter = "all";
                openDialog.dismiss();
                if (!previous.equals("all")) {
                    // This is the FilmsActivityTask mode used for the all filter; the films and
                    // series filters use FocusFallbackTask instead.
                    films.runOnUiThread(new FilmsActivityTask(films, 28));
                    return;
                }
                return;
            case 1:
                films = this.activity;
                openDialog = this.dialog;
                String previous2 = films.activeFilter;
                films.activeFilter = "films";
                openDialog.dismiss();
                if (!previous2.equals("films")) {
                    films.runOnUiThread(new FocusFallbackTask(films, 0));
                    return;
                }
                return;
            case 2:
                films = this.activity;
                openDialog = this.dialog;
                String previous3 = films.activeFilter;
                films.activeFilter = "series";
                openDialog.dismiss();
                if (!previous3.equals("series")) {
                    films.runOnUiThread(new FocusFallbackTask(films, 1));
                    return;
                }
                return;
            case 3:
                films = this.activity;
                openDialog = this.dialog;
                openDialog.dismiss();
                AppUtils.makeToast(films, films.getString(R.string.toast_removing_history), 0).show();
                // Each click creates a new executor, which runs the clear and is also handed to
                // the task itself. History uses FilmsClearTask mode 2 and favorites use mode 1.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                CompletableFuture.runAsync(new FilmsClearTask(films, executorService, 2),
                        executorService);
                return;
            case 4:
                films = this.activity;
                openDialog = this.dialog;
                openDialog.dismiss();
                AppUtils.makeToast(films, films.getString(R.string.toast_removing_favorites), 0).show();
                ExecutorService executorService2 = Executors.newSingleThreadExecutor();
                CompletableFuture.runAsync(new FilmsClearTask(films, executorService2, 1),
                        executorService2);
                return;
            case 5:
                films = this.activity;
                openDialog = this.dialog;
                // Applies the same change check as the filter cases to favoriteType, with its own
                // task mode for each value.
                String previous4 = films.favoriteType;
                films.favoriteType = "all";
                openDialog.dismiss();
                if (!previous4.equals("all")) {
                    films.runOnUiThread(new FilmsActivityTask(films, 23));
                    return;
                }
                return;
            case 6:
                films = this.activity;
                openDialog = this.dialog;
                String previous5 = films.favoriteType;
                films.favoriteType = "films";
                openDialog.dismiss();
                if (!previous5.equals("films")) {
                    films.runOnUiThread(new FilmsActivityTask(films, 16));
                    return;
                }
                return;
            default:
                films = this.activity;
                openDialog = this.dialog;
                String previous6 = films.favoriteType;
                films.favoriteType = "series";
                openDialog.dismiss();
                if (!previous6.equals("series")) {
                    films.runOnUiThread(new FilmsActivityTask(films, 25));
                    return;
                }
                return;
        }
    }
}
