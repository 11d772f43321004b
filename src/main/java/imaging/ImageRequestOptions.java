package imaging;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide options of the avatar choices: one shared, circle-cropped instance. locked/autoLocked
 * mark the shared instance as fixed once it is published.
 */
public final class ImageRequestOptions extends BaseRequestOptions<ImageRequestOptions> {
    public static ImageRequestOptions sharedInstance;
    public boolean locked;
    public boolean autoLocked;

    /** The avatar transform: a circle crop. */
    public ImageRequestOptions applyTransform() {
        return circleCrop();
    }
}
