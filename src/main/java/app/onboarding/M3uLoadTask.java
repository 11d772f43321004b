/*
 * Processes VOD films or series for a BooleanFlag loader, trying streaming first and falling back
 * to a whole JSON array. Mode 0 handles films and any other mode handles series. After a streaming
 * success, a ProgressReportTask goes to the loader's activity UI thread; after a fallback success,
 * a ContentProgressReportTask carrying the fetched array goes there instead. Whichever path runs
 * receives the same categories map.
 */
package app.onboarding;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;

public final class M3uLoadTask implements Runnable {
    public final BooleanFlag loader;
    /**
     * This map is passed unchanged to the loader's processing methods on both the streaming and
     * fallback paths.
     */
    public final HashMap categories;
    public final int mode;

    public M3uLoadTask(BooleanFlag booleanFlag, HashMap hashMap, int i) {
        this.mode = i;
        this.loader = booleanFlag;
        this.categories = hashMap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                HashMap categories2 = this.categories;
                BooleanFlag loader2 = this.loader;
                Activity context2 = loader2.activity;
                try {
                    Log.d("LoadM3UTask", "PARALLEL: Début traitement VOD en parallèle (streaming)");
                    loader2.processVodStreaming(categories2);
                    // Progress is posted through runOnUiThread; ProgressReportTask mode 1 falls to
                    // its default branch, which reports films.
                    context2.runOnUiThread(new ProgressReportTask(loader2, 1));
                    Log.d("LoadM3UTask", "PARALLEL: Traitement VOD terminé - " + loader2.filmCount + " films (streaming)");
                    return;
                } catch (Exception exception3) {
                    Log.e("LoadM3UTask", "Erreur traitement VOD streaming, fallback JSON", exception3);
                    try {
                        // The fallback fetches the full VOD array through
                        // source.getVodJson().get() and processes it on this same thread.
                        JSONArray vodArray = (JSONArray) loader2.source.getVodJson().get();
                        loader2.processVodFallback(vodArray, categories2);
                        context2.runOnUiThread(new ContentProgressReportTask(loader2, vodArray, 0));
                        return;
                    } catch (Exception exception4) {
                        // If the fallback also fails, the error is only logged and no progress
                        // task is posted for films.
                        Log.e("LoadM3UTask", "Erreur traitement VOD après fallback", exception4);
                        return;
                    }
                }
            default:
                HashMap categories = this.categories;
                BooleanFlag loader = this.loader;
                Activity context = loader.activity;
                try {
                    Log.d("LoadM3UTask", "PARALLEL: Début traitement séries en parallèle (streaming)");
                    loader.processSeriesStreaming(categories);
                    // ProgressReportTask mode 0 reports the series count.
                    context.runOnUiThread(new ProgressReportTask(loader, 0));
                    Log.d("LoadM3UTask", "PARALLEL: Traitement séries terminé - " + loader.seriesCount + " séries (streaming)");
                    return;
                } catch (Exception exception) {
                    Log.e("LoadM3UTask", "Erreur traitement séries streaming, fallback JSON", exception);
                    try {
                        JSONArray seriesArray = (JSONArray) loader.source.getSeriesJson().get();
                        loader.processSeriesFallback(seriesArray, categories);
                        context.runOnUiThread(new ContentProgressReportTask(loader, seriesArray, 1));
                        return;
                    } catch (Exception exception2) {
                        // A second failure is only logged, so no series progress is posted.
                        Log.e("LoadM3UTask", "Erreur traitement séries après fallback", exception2);
                        return;
                    }
                }
        }
    }
}
