package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

/** Receives the result cards clicked in the search lists and hands them to the search screen. */
public final class SearchResultHandler {
    public final GlobalSearchActivity activity;

    public SearchResultHandler(GlobalSearchActivity activity) {
        this.activity = activity;
    }
}
