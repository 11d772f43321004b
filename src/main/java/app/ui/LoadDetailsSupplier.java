package app.ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.Locale;
import java.util.function.Supplier;

import app.support2.LoadRequest;
import app.tmdb.TmdbApi;
import json.JsonFieldUtils;

/**
 * Runs on the activity's executor. Kind 0 (the trailer button of the "not in your playlists"
 * dialog): the YouTube key of the entry's trailer, looked up by its TMDB id in the device language,
 * then in en-US; null when there is none.
 */
public final class LoadDetailsSupplier implements Supplier<String> {
    public final int kind;
    public final ContentMoreInfoActivity activity;
    public final LoadRequest request;

    public LoadDetailsSupplier(ContentMoreInfoActivity activity, LoadRequest request, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final String get() {
        switch (this.kind) {
            default: {
                String id = request.tmdbId == null ? "" : request.tmdbId.trim();
                if (id.isEmpty() || !TmdbApi.hasNoApiKeyRequirement()) {
                    return null;
                }
                String mediaPath = JsonFieldUtils.mediaPrefix(request.mediaType);
                String language = Locale.getDefault().toLanguageTag();
                String key = TmdbApi.fetchTrailerKey(id, mediaPath, language);
                if (TextUtils.isEmpty(key) && !"en-US".equalsIgnoreCase(language)) {
                    key = TmdbApi.fetchTrailerKey(id, mediaPath, "en-US");
                }
                return key;
            }
        }
    }
}
