/*
 * Fills a TextView with one series field or with a date, chosen by kind. Kinds 0, 1 and 2 look up
 * the series by its string id in the database. They then post plot, genre or cast to the view
 * through the activity handler, so the view is changed only in posted work. If the lookup throws,
 * a TextViewResetter is posted instead. Any other kind writes the date text directly on the
 * calling thread.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerTextTask
implements Runnable {
    /**
     * Series id for the lookup kinds, and the date value for the default kind.
     */
    public final String url;
    public final VideoPlayerActivity activity;
    public final TextView view;
    public final int kind;

    public VideoPlayerTextTask(VideoPlayerActivity videoPlayerActivity, String string, TextView textView, int n) {
        this.kind = n;
        this.activity = videoPlayerActivity;
        this.url = string;
        this.view = textView;
    }

    @Override
    public final void run() {
        String string;
        Handler handler;
        TextView textView = this.view;
        String string6 = this.url;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                handler = videoPlayerActivity.handler;
                try {
                    SerieEntity serieEntity = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getSerieDao().findByStringId(string6);
                    // A missing series gives null text, which TextViewUpdater receives unchanged;
                    // only an exception leads to the reset.
                    string = serieEntity != null ? serieEntity.plot : null;
                    handler.post(new TextViewUpdater(string, textView, 1));
                    break;
                }
                catch (Exception exception) {
                    // Each field uses its own updater and resetter variants: plot uses 1 and 5,
                    // genre 5 and 7, cast 2 and 6.
                    handler.post(new TextViewResetter(textView, 5));
                    break;
                }
            }
            case 1: {
                handler = videoPlayerActivity.handler;
                try {
                    SerieEntity serieEntity = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getSerieDao().findByStringId(string6);
                    string = serieEntity != null ? serieEntity.genre : null;
                    handler.post(new TextViewUpdater(string, textView, 5));
                    break;
                }
                catch (Exception exception) {
                    handler.post(new TextViewResetter(textView, 7));
                    break;
                }
            }
            case 2: {
                handler = videoPlayerActivity.handler;
                try {
                    SerieEntity serieEntity = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getSerieDao().findByStringId(string6);
                    string = serieEntity != null ? serieEntity.cast : null;
                    handler.post(new TextViewUpdater(string, textView, 2));
                    break;
                }
                catch (Exception exception) {
                    handler.post(new TextViewResetter(textView, 6));
                    break;
                }
            }
            default: {
                String[] FORCED_KEYWORDS = VideoPlayerActivity.FORCED_KEYWORDS;
                videoPlayerActivity.getClass();
                // Unlike the lookup kinds, nothing is posted here, so this kind must run on the
                // thread that owns the view.
                VideoPlayerActivity.setDateText(textView, string6);
            }
        }
    }
}
