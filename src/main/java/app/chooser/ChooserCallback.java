package app.chooser;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.util.AppUtils;
import app.util.PlayerSelectionListener;

/**
 * Trailer player chooser answer, for the film (kind 12) and series (kind 14) details screens and
 * My Wave (kind 13):
 * the chosen app opens the web link, then the vnd.youtube link, then an in-app search for the
 * title; dismissing does nothing.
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
        boolean opened = AppUtils.launchResolveInfoWithData(activity, resolveInfo, webUri);
        if (!opened && appUri != null) opened = AppUtils.launchResolveInfoWithData(activity, resolveInfo, appUri);
        if (!opened && searchQuery != null && resolveInfo.activityInfo != null) {
            // The same in-app search both details screens try (trySearchInPackage).
            try {
                Intent search = new Intent(Intent.ACTION_SEARCH);
                search.setPackage(resolveInfo.activityInfo.packageName);
                search.putExtra(SearchManager.QUERY, searchQuery);
                if (search.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(search);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPlayerDismissed() {
    }
}
