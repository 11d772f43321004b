/*
 * Loads a series poster into an ImageView in two steps chosen by mode. A non-zero mode looks up
 * the series by its string id in the database and posts a mode 0 task with the cover URL to the
 * activity's handler. Mode 0 then loads that URL with Glide.
 */
package app.ui;

import android.widget.ImageView;


import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PosterLoadTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final String key;
    public final ImageView imageView;

    public PosterLoadTask(VideoPlayerActivity activity, String key, ImageView imageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // A null or empty URL, as when no series was found, leaves the view unchanged;
                // otherwise the image is cached on disk, and the placeholder shows while loading
                // and on error.
                if (key != null && !key.isEmpty()) {
                    ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity.getApplicationContext())
                            .load(key).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).error(R.drawable.placeholder_episode)).placeholder(R.drawable.placeholder_episode))
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
                }
                break;
            default:
                try {
                    SerieEntity se = AppDatabase.getInstance(activity.getApplicationContext()).getSerieDao().findByStringId(key);
                    String coverUrl = (se != null) ? se.coverUrl : null;
                    activity.handler.post(new PosterLoadTask(activity, coverUrl, imageView, 0));
                } catch (Exception ignored) {}
                break;
        }
    }
}
