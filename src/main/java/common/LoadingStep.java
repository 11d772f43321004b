package common;

import android.content.Intent;
import android.os.Bundle;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Steps of LoadingActivity, chosen by kind: 0 prepares the data on the executor, 2 marks the data
 * ready, 3 marks the animation finished. The screen opens once both are done.
 */
public final class LoadingStep implements Runnable {
    public final LoadingActivity activity;
    public final int kind;

    public LoadingStep(LoadingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        LoadingActivity a = activity;
        switch (kind) {
            case 0: {
                // The incoming extras say what to open: a series when they carry a serieId,
                // otherwise a film.
                Bundle extras = a.getIntent().getExtras();
                a.filmArgs = extras != null ? extras : new Bundle();
                if (a.filmArgs.getInt("serieId", -1) != -1) {
                    a.targetIntent = new Intent(a, SerieDetailsActivity.class);
                    a.initClient();
                    a.prepareSeries();
                } else {
                    a.targetIntent = new Intent(a, FilmDetailsActivity.class);
                    a.prepareMovie();
                }
                break;
            }
            case 2:
                a.dataReady = true;
                a.launchIfReady();
                break;
            default:
                a.animationFinished = true;
                a.launchIfReady();
                break;
        }
    }
}
