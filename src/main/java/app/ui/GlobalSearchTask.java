/*
 * Performs one deferred step on the global search screen, chosen by mode: showing the keyboard,
 * focusing the first result, reporting a search error, starting voice input or scrolling results
 * to the top.
 */
package app.ui;

import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchTask implements Runnable {
    public final GlobalSearchActivity activity;
    public final int mode; // 0: keyboard, 1: resultsfocus, 2: error, 3: voice, other: scroll

    public GlobalSearchTask(GlobalSearchActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.showKeyboard();
                break;
            case 1:
                // In actor mode with an actors adapter, the adapter focuses its first section;
                // otherwise the first child view is focused, and nothing happens on an empty list.
                if (activity.actorMode && activity.actorsAdapter != null) {
                    activity.actorsAdapter.focusFirstSection(activity.resultsRecycler);
                } else {
                    View first = activity.resultsRecycler.getChildAt(0);
                    if (first != null) {
                        first.requestFocus();
                    }
                }
                break;
            case 2:
                // After the error toast, the search and loading states are cleared and
                // resultsPending is set.
                activity.showToast(activity.getString(R.string.text_erreur_playlist_non_selectionnee));
                activity.searchInProgress = false;
                activity.resultsAdapter.setLoading(false);
                activity.resultsPending = true;
                break;
            case 3:
                activity.startVoiceInput();
                break;
            default:
                activity.scrollResultsToTop();
                break;
        }
    }
}
