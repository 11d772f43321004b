package app.chooser;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.albevo.wave_iptv.FilmDetailsActivity;

import app.util.AppUtils;
import app.util.PlayerSelectionListener;

/**
 * Trailer player chooser answer. Kind 12 (film details): the chosen app opens the web link,
 * then the vnd.youtube link, then an in-app search for the title; dismissing does nothing.
 */
public final class ChooserCallback implements PlayerSelectionListener {

    public final Activity activity;
    public final Uri webUri;
    public final Uri appUri;
    public final String searchQuery;
    public final int kind;

    public ChooserCallback(Activity activity, Uri webUri, Uri appUri, String searchQuery, int kind) {
        this.activity = activity;
        this.webUri = webUri;
        this.appUri = appUri;
        this.searchQuery = searchQuery;
        this.kind = kind;
    }

    @Override
    public void onPlayerSelected(ResolveInfo resolveInfo) {
        FilmDetailsActivity a = (FilmDetailsActivity) activity;
        boolean opened = AppUtils.launchResolveInfoWithData(a, resolveInfo, webUri);
        if (!opened && appUri != null) opened = AppUtils.launchResolveInfoWithData(a, resolveInfo, appUri);
        if (!opened && searchQuery != null && resolveInfo.activityInfo != null) {
            a.trySearchInPackage(resolveInfo.activityInfo.packageName, searchQuery);
        }
    }

    @Override
    public void onPlayerDismissed() {
    }
}
