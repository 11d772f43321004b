/*
 * Error path of the actor credits load. apply runs on whichever thread ends the failed stage, logs
 * the throwable, then posts this same object to the main thread, where run hides the spinner and
 * shows the empty-state text.
 */
package app.ui;

import android.util.Log;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.ActorDetailsActivity;

import java.util.function.Function;

/** The actor page's credits failed to load (kind 0): the empty state shows instead. */
public final class ActorLoadErrorHandler implements Function<Throwable, Void>, Runnable {
    public final ActorDetailsActivity activity;
    public final int kind;

    public ActorLoadErrorHandler(ActorDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Void apply(Throwable error) {
        Log.w("ActorDetailsActivity", "Actor credits failed", error);
        activity.runOnUiThread(this);
        return null;
    }

    @Override
    public void run() {
        // The screen may have closed while the request ran, and its views are then left alone.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.setLoadingVisible(false);
        activity.showEmptyState(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur));
    }
}
