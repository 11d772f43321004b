/*
 * Reports a failed global search on the activity. It shows the error message in a formatted toast,
 * clears searchInProgress, turns the results adapter's loading state off and sets resultsPending.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchErrorTask implements Runnable {

    public final int variant;

    public final Exception error;
    public final GlobalSearchActivity activity;

    public SearchErrorTask(GlobalSearchActivity globalSearchActivity, Exception error, int variant) {
        this.variant = variant;
        this.activity = globalSearchActivity;
        this.error = error;
    }

    @Override
    public final void run() {
        Throwable error = this.error;
        GlobalSearchActivity globalSearchActivity = this.activity;
        switch (this.variant) {
            case 0: {
                int initialValue = GlobalSearchActivity.INITIAL_VALUE;
                // Variant 0 also hides the loading indicator and checks the adapter for null. The
                // other variant calls setLoading on resultsAdapter without that check.
                globalSearchActivity.setLoadingVisible(false);
                // getMessage() may return null, in which case the format string receives null as
                // its argument.
                globalSearchActivity.showToast(globalSearchActivity.getString(R.string.text_erreur_format, error.getMessage()));
                globalSearchActivity.searchInProgress = false;
                AppRepositories appRepositories = globalSearchActivity.resultsAdapter;
                if (appRepositories != null) {
                    appRepositories.setLoading(false);
                }
                globalSearchActivity.resultsPending = true;
                return;
            }
            default: {
                int initialValue = GlobalSearchActivity.INITIAL_VALUE;
                globalSearchActivity.showToast(globalSearchActivity.getString(R.string.text_erreur_format, error.getMessage()));
                globalSearchActivity.searchInProgress = false;
                globalSearchActivity.resultsAdapter.setLoading(false);
                globalSearchActivity.resultsPending = true;
                return;
            }
        }
    }
}
