package app.ui;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.ActorDetailsActivity;

import java.util.List;
import java.util.function.Consumer;

/**
 * The actor page's credits arrived (kind 0): on the main thread they fill the grid, or the empty
 * state shows when the actor is in none of the playlists.
 */
public final class ActorLoadCallback implements Consumer<Object>, Runnable {
    public final ActorDetailsActivity activity;
    public final int kind;
    public final List<?> results;

    public ActorLoadCallback(ActorDetailsActivity activity, int kind) {
        this(activity, kind, null);
    }

    public ActorLoadCallback(ActorDetailsActivity activity, int kind, List<?> results) {
        this.activity = activity;
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void accept(Object value) {
        activity.runOnUiThread(new ActorLoadCallback(activity, kind, value instanceof List ? (List<?>) value : null));
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.setLoadingVisible(false);
        AppRepositories adapter = activity.creditsAdapter;
        if (results == null || results.isEmpty() || adapter == null) {
            activity.showEmptyState(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur));
            return;
        }
        adapter.reload();
        adapter.addItems(results);
        activity.creditsList.setVisibility(android.view.View.VISIBLE); // the loader hid the grid
    }
}
