/*
 * Error callback that receives a Throwable, logs it, schedules a follow-up step on the main thread
 * and returns null. Kind 0 handles the combined episode-and-progress load and uses runOnUiThread
 * with SerieDetailsTask kind 7. Any other kind handles the provider metadata fetch: it logs a
 * warning and posts SerieDetailsTask kind 1 through mainHandler.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class SerieDetailsErrorHandler implements Function {
public final int kind;
public final SerieDetailsActivity activity;

public SerieDetailsErrorHandler(SerieDetailsActivity serieDetailsActivity, int i) {
this.kind = i;
this.activity = serieDetailsActivity;
}

@Override
public final Object apply(Object obj) {
SerieDetailsActivity serieDetailsActivity = this.activity;
int i = this.kind;
Throwable th = (Throwable) obj;
switch (i) {
case 0:
Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
serieDetailsActivity.getClass();
Log.e("SerieDetailsActivity", "loadEpisodesAndProgressAsync (UI) - Erreur exécution combinée", th);
serieDetailsActivity.runOnUiThread(new SerieDetailsTask(serieDetailsActivity, 7));
return null;
default:
Pattern pattern2 = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
serieDetailsActivity.getClass();
Log.w("SerieDetailsActivity", "startProviderMetadataFetch: erreur API lors de la récupération des détails série", th);
serieDetailsActivity.mainHandler.post(new SerieDetailsTask(serieDetailsActivity, 1));
return null;
}
}
}
