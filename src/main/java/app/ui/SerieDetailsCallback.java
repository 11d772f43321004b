/*
 * Handles the outcome of a series poster load for SerieDetailsActivity, setting the activity's
 * imageState and then calling updateImageState. On success the state becomes 3. On failure it
 * loads imageUrl instead when that is allowed. Otherwise it shows a fallback: the default drawable
 * with state 2 when useDefaultImage is set, or an empty poster with state 1.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.regex.Pattern;

public final class SerieDetailsCallback implements app.imagelistener.LoadListener {

    public final SerieDetailsActivity activity;
    /**
     * URL to try after a failure; previousUrl is the one that was being loaded.
     */
    public final String imageUrl;
    public final String previousUrl;

    public SerieDetailsCallback(SerieDetailsActivity activity, String imageUrl, String previousUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.previousUrl = previousUrl;
    }

    @Override
    public final boolean onFailed(app.imageengine.LoadException glideException, Object o, app.imagetarget.LoadTarget target) {
        SerieDetailsActivity activity = this.activity;
        String fallbackUrl = this.imageUrl;
        // No retry when there is no alternative URL or it equals the URL that just failed, so the
        // same address is not reloaded.
        if (TextUtils.isEmpty(fallbackUrl) || TextUtils.equals(this.previousUrl, fallbackUrl)) {
            Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
            if (activity.useDefaultImage) {
                activity.hideProgress();
                ImageView imageView = activity.posterView;
                if (imageView != null) {
                    imageView.setVisibility(0);
                    activity.posterView.setImageResource(R.drawable.default_image);
                }
                activity.imageState = 2;
            } else {
                activity.hideProgress();
                ImageView imageView2 = activity.posterView;
                if (imageView2 != null) {
                    imageView2.setVisibility(0);
                    activity.posterView.setImageDrawable(null);
                }
                activity.imageState = 1;
            }
            activity.updateImageState();
            return true;
        }
        SerieEntity serieEntity = activity.serie;
        // A retry also needs shouldLoadUrl to accept imageUrl against the URL resolved from
        // sourceUrl and the series tvgId; tvgId is null when no series is set.
        String fallback = SerieDetailsActivity.resolveImageUrl(activity.sourceUrl, serieEntity != null ? serieEntity.tvgId : null);
        if (SerieDetailsActivity.shouldLoadUrl(fallbackUrl, fallback)) {
            activity.loadImage(fallbackUrl);
            // Returning true tells the image loader the failure has been handled.
            return true;
        }
        if (activity.useDefaultImage) {
            activity.hideProgress();
            ImageView imageView3 = activity.posterView;
            if (imageView3 != null) {
                imageView3.setVisibility(0);
                activity.posterView.setImageResource(R.drawable.default_image);
            }
            activity.imageState = 2;
        } else {
            activity.hideProgress();
            ImageView imageView4 = activity.posterView;
            if (imageView4 != null) {
                imageView4.setVisibility(0);
                activity.posterView.setImageDrawable(null);
            }
            activity.imageState = 1;
        }
        activity.updateImageState();
        return true;
    }

    @Override
    public final void onReady(Object obj, Object o, app.imagetarget.LoadTarget target, app.imagesource.LoadSource dataSource) {
        Drawable drawable = (Drawable) obj;
        SerieDetailsActivity activity = this.activity;
        activity.imageState = 3;
        activity.updateImageState();
    }
}
