/*
 * Callback for FilmsActivity whose mode picks the reaction. accept handles preload results, pages
 * of films, total counts and load failures; onPinResult reports parental PIN outcomes; onDismiss
 * and onPinCancelled reset dialog flags. The paging branches share the activity's counters:
 * fetchedCount counts items received, loadedCount is the total, and each branch that changes one
 * recomputes dataLoadEnabled as fetchedCount below loadedCount.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;

import app.auth.PinResult;
import app.functions.ResultConsumer;
import app.history.DataCallback;
import app.history.FailureCallback;
import app.ui2.DialogDismissListener;
import app.ui2.PinCallback;
import app.ui2.PinVerifier;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FilmsCallback implements ResultConsumer, DataCallback, FailureCallback, DialogDismissListener, PinVerifier, PinCallback {
    /**
     * Mode values are shared across the interfaces. accept has labels 0, 1, 2, 3, 5, 11, 12, 15
     * and 16; onPinResult has 10; onDismiss has 9; each of them has a default for the rest.
     */
    public final int mode;
    public final FilmsActivity activity;

    public FilmsCallback(FilmsActivity filmsActivity, int i) {
        this.mode = i;
        this.activity = filmsActivity;
    }

    @Override
    public void accept(Object obj) {
        switch (this.mode) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                Boolean bool = (Boolean) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                filmsActivity.isCancelled = FilmsActivity.isFeatureEnabled();
                filmsActivity.isPreloadRunning = false;
                filmsActivity.clearSelection();
                break;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                Throwable th = (Throwable) obj;
                // A failed preload clears isPreloadRunning just as a successful one does, and only
                // logs the error.
                filmsActivity2.isPreloadRunning = false;
                Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", th);
                break;
            case 2:
                List list = (List) obj;
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                FilmsActivity filmsActivity3 = this.activity;
                filmsActivity3.getClass();
                // An empty page ends paging: dataLoadEnabled becomes false whatever the counters
                // say.
                if (!list.isEmpty()) {
                    ArrayList arrayList = filmsActivity3.allItems;
                    // The page is added to allItems and fetchedCount advances by its size; for
                    // example, 40 plus a page of 20 gives 60.
                    arrayList.addAll(list);
                    int i = filmsActivity3.fetchedCount;
                    int size = list.size() + i;
                    filmsActivity3.fetchedCount = size;
                    boolean sortByDate = "date_ajout".equals(filmsActivity3.resolveSortKey(filmsActivity3.sortType));
                    HashMap map = filmsActivity3.filterParams;
                    // The page is only appended when the sort key is "date_ajout", isVisibleToUser
                    // is false and filterParams is empty. Otherwise all of allItems is re-sorted
                    // and the adapter gets a new ArrayList copy rather than allItems itself.
                    if (!sortByDate || filmsActivity3.isVisibleToUser || !map.isEmpty()) {
                        filmsActivity3.sortItemsByCurrentPreference(arrayList, map);
                        filmsActivity3.filmsAdapter.setItems(new ArrayList(arrayList));
                    } else {
                        filmsActivity3.filmsAdapter.appendItems(list);
                    }
                    int i2 = filmsActivity3.fetchedCount;
                    // With fetchedCount 60 and loadedCount 120, paging stays enabled; at 120 or
                    // more it is switched off.
                    filmsActivity3.dataLoadEnabled = i2 < filmsActivity3.loadedCount;
                    if (i2 >= filmsActivity3.loadedCount) {
                        filmsActivity3.dataLoadEnabled = false;
                    }
                    // The index is clamped to both the last fetched item and the adapter's last
                    // item, never below 0. For example, fetchedCount 60 with 45 adapter items
                    // gives min(59, 44) = 44, and an empty adapter gives 0.
                    filmsActivity3.updateCategoryIndicator(Math.max(0, Math.min(i2 - 1, Math.max(filmsActivity3.filmsAdapter.items.size() - 1, 0))));
                    if (filmsActivity3.dataLoadEnabled) {
                        View view = filmsActivity3.recyclerView;
                        // ScreenTask mode 3 is posted only while more items remain and
                        // recyclerView exists but cannot scroll further down.
                        if (view != null && !view.canScrollVertically(1)) {
                            filmsActivity3.recyclerView.post(new ScreenTask(filmsActivity3, 3));
                        }
                    }
                } else {
                    filmsActivity3.dataLoadEnabled = false;
                }
                // focusRestoreRequested is cleared on both paths, empty page or not.
                filmsActivity3.focusRestoreRequested = false;
                break;
            case 3:
                this.activity.focusRestoreRequested = false;
                break;
            default:
                // Runs for any mode without its own label, such as 4. It clears isCancelled and
                // isLoading2. If isDrawerOpen was set, the flag is cleared before loadFilmsData is
                // called, so one set flag leads to one call.
                FilmsActivity filmsActivity4 = this.activity;
                Throwable th2 = (Throwable) obj;
                filmsActivity4.isCancelled = false;
                filmsActivity4.isLoading2 = false;
                if (filmsActivity4.isDrawerOpen) {
                    filmsActivity4.isDrawerOpen = false;
                    filmsActivity4.loadFilmsData();
                }
                break;
            case 5:
                // Shows the load error: durationText becomes VISIBLE (0) and recyclerView GONE
                // (8).
                this.activity.durationText.setText(this.activity.getString(R.string.btn_erreur_lors_du_chargement_des_donnees));
                this.activity.durationText.setVisibility(0);
                this.activity.recyclerView.setVisibility(8);
                break;
            case 16:
                // Modes 12 and 16 only stop paging.
                this.activity.dataLoadEnabled = false;
                break;
            case 11:
                FilmsActivity filmsActivity5 = this.activity;
                Integer num = (Integer) obj;
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.decelerateInterpolator;
                filmsActivity5.getClass();
                // Total count arrives. With fetchedCount 0 and a count of 120, paging is enabled
                // and the indicator resets to index 0. The ScreenTask is posted without the scroll
                // check that mode 15 makes.
                filmsActivity5.loadedCount = num;
                filmsActivity5.dataLoadEnabled = filmsActivity5.fetchedCount < filmsActivity5.loadedCount;
                filmsActivity5.updateCategoryIndicator(0);
                if (!filmsActivity5.isFiltered && filmsActivity5.dataLoadEnabled) {
                    filmsActivity5.recyclerView.post(new ScreenTask(filmsActivity5, 3));
                }
                break;
            case 12:
                this.activity.dataLoadEnabled = false;
                break;
            case 15:
                FilmsActivity filmsActivity6 = this.activity;
                Integer num2 = (Integer) obj;
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.decelerateInterpolator;
                filmsActivity6.getClass();
                // Same as mode 11, but the ScreenTask is posted only when recyclerView exists and
                // cannot scroll further down.
                filmsActivity6.loadedCount = num2;
                filmsActivity6.dataLoadEnabled = filmsActivity6.fetchedCount < filmsActivity6.loadedCount;
                filmsActivity6.updateCategoryIndicator(0);
                if (!filmsActivity6.isFiltered && filmsActivity6.dataLoadEnabled) {
                    View view2 = filmsActivity6.recyclerView;
                    if (view2 != null && !view2.canScrollVertically(1)) {
                        filmsActivity6.recyclerView.post(new ScreenTask(filmsActivity6, 3));
                    }
                }
                break;
        }
    }

    @Override
    public void onPinResult(PinResult pinResult, Runnable dispatchTask, Button button, EditText editText) {
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            case 10:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                // Outcomes follow PinResult's declaration order, so reordering that enum changes
                // the messages. Ordinal 1 is not configured, 2 is inactive, 3 is incorrect, and
                // any other ordinal, 0 included, gives the generic error. Every branch enables the
                // button again.
                int ordinal = pinResult.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_generic, filmsActivity, 1);
                            button.setEnabled(true);
                        } else {
                            // Only an incorrect PIN marks editText with an error, and it also
                            // shows a toast with the same text.
                            editText.setError(filmsActivity.getString(R.string.error_pin_incorrect));
                            AppUtils.makeToast(filmsActivity, filmsActivity.getString(R.string.error_pin_incorrect), 0).show();
                            button.setEnabled(true);
                        }
                    } else {
                        androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_inactive, filmsActivity, 1);
                        button.setEnabled(true);
                    }
                } else {
                    androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_not_configured, filmsActivity, 1);
                    button.setEnabled(true);
                }
                break;
            default:
                // Same outcome mapping as mode 10; this branch serves every other mode.
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                int ordinal2 = pinResult.ordinal();
                if (ordinal2 != 1) {
                    if (ordinal2 != 2) {
                        if (ordinal2 != 3) {
                            androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_generic, filmsActivity, 1);
                            button.setEnabled(true);
                        } else {
                            editText.setError(filmsActivity.getString(R.string.error_pin_incorrect));
                            AppUtils.makeToast(filmsActivity, filmsActivity.getString(R.string.error_pin_incorrect), 0).show();
                            button.setEnabled(true);
                        }
                    } else {
                        androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_inactive, filmsActivity, 1);
                        button.setEnabled(true);
                    }
                } else {
                    androidx.media3.exoplayer.audio.m_2.q(filmsActivity, R.string.error_pin_not_configured, filmsActivity, 1);
                    button.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        switch (this.mode) {
            case 9:
                // Mode 9 clears focusRestored; every other mode, including 13 used for cancel,
                // clears isEmptyState.
                this.activity.focusRestored = false;
                break;
            default:
                this.activity.isEmptyState = false;
                break;
        }
    }

    /**
     * The PIN dialog was left without a PIN (mode 13 is handed to it as the cancel
     * callback). Leaving it ends the parental check the same way closing the dialog does.
     */
    @Override
    public void onPinCancelled() {
        onDismiss();
    }
}
