package app.image;

import com.bumptech.glide.request.BaseRequestOptions;

/** Glide request options whose builder methods (placeholder, error, transform ...) keep this type. */
public final class ImageRequestOptions extends BaseRequestOptions<ImageRequestOptions> {
}
