/*
 * Supplies an image that the loading activity fetches for a given URL, for use wherever a Supplier
 * is expected.
 */
package app.ui;

import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Supplier;

public final class LoadingTask implements Supplier {
    public final int kind;
    public final LoadingActivity activity;
    public final String url;

    public LoadingTask(LoadingActivity loadingActivity, String url, int kind) {
        this.kind = kind;
        this.activity = loadingActivity;
        this.url = url;
    }

    @Override
    public final Object get() {
        // Every kind, known or not, calls fetchDrawable with the same URL, so kind does not change
        // the result.
        switch (this.kind) {
            case 0:
                return this.activity.fetchDrawable(this.url);
            case 1:
                return this.activity.fetchDrawable(this.url);
            case 2:
                return this.activity.fetchDrawable(this.url);
            default:
                return this.activity.fetchDrawable(this.url);
        }
    }
}
