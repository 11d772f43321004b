/*
 * Function that takes a Throwable and reacts to it for one of three screens chosen by mode, always
 * returning null. label carries the string the failed work was about: a movie id for
 * FilmDetailsActivity, a pending key for ChannelDataOwner, and for SplashActivity a string that is
 * logged and passed to SplashTask.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.function.Function;

public final class ErrorHandler implements Function {
    public final int mode;
    public final Object target;
    public final String label;

    public ErrorHandler(Object obj, int i, String str) {
        this.mode = i;
        this.target = obj;
        this.label = str;
    }

    @Override
    public final Object apply(Object obj) {
        String str = this.label;
        Object obj2 = this.target;
        int i = this.mode;
        Throwable th = (Throwable) obj;
        switch (i) {
            case 0:
                int i2 = FilmDetailsActivity.DEFAULT_ZERO;
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) obj2;
                // getClass() here only forces a NullPointerException when target is null, before
                // any logging happens.
                filmDetailsActivity.getClass();
                Log.w("FilmDetailsActivity", "TMDB: erreur lors de la récupération des infos (movieId=" + str + ")", th);
                filmDetailsActivity.handler.post(new DetailsViewTask(filmDetailsActivity, 8));
                return null;
            case 1:
                ChannelDataOwner channelDataOwner = (ChannelDataOwner) obj2;
                // The key leaves pendingKeys before refreshState runs, so the refreshed state no
                // longer sees it as pending.
                channelDataOwner.pendingKeys.remove(str);
                channelDataOwner.refreshState();
                return null;
            default:
                int i3 = SplashActivity.INITIAL_STATE;
                SplashActivity splashActivity = (SplashActivity) obj2;
                splashActivity.getClass();
                Log.e("SplashActivity", "attemptSessionRecovery: erreur (" + str + ")", th);
                splashActivity.runOnUiThread(new SplashTask(splashActivity, str, 0));
                return null;
        }
    }
}
