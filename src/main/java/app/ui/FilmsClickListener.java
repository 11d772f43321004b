package app.ui;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;
import app.util.MultiScreenCallback;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.apollogroup.tvplayer.R;

/**
 * Click listener of the films screen's menu, toolbar and exit dialog; kind picks the action.
 * 0 My Wave, 1 live channels, 2 and 8 playlist switcher, 3 custom groups, 4 favourites,
 * 5 history, 6 and 15-17 search, 7 settings, 9 and 10 exit dialog (cancel, quit), 14 sort,
 * 18 favourites/history filter, 19 profiles, 20 films, 21 series.
 */
public final class FilmsClickListener implements View.OnClickListener, MultiScreenCallback {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsClickListener(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        FilmsActivity a = activity;
        // Films, Series, Favourites and History leave My Wave (g_2 kind 6) before they load.
        if (kind == 4 || kind == 5 || kind == 20 || kind == 21) a.exitGroupedView();
        switch (kind) {
            case 0:
                // My Wave is premium: the same gate as the start-up route; the page opens on access.
                AppUtils.requirePremium(a, a.getString(R.string.ui_my_wave), this);
                break;
            case 1: {
                Intent intent = new Intent(a, MainActivity2.class);
                intent.putExtra("navigateTo", "epg");
                a.startActivity(intent);
                break;
            }
            case 2:
            case 8:
                a.startActivity(new Intent(a, PlaylistManagementActivity.class));
                break;
            case 3: {
                Intent intent = new Intent(a, CustomGroupManagementActivity.class);
                intent.putExtra("extra_entrypoint", "films");
                intent.putExtra("extra_group_type", "series".equalsIgnoreCase(a.contentType) ? "SERIE" : "VOD");
                a.startActivity(intent);
                break;
            }
            case 4:
                a.showFavorites();
                break;
            case 5:
                a.switchToHistory();
                break;
            case 6:
            case 15:
            case 16:
            case 17:
                a.openGlobalSearch();
                break;
            case 7:
                a.startActivity(new Intent(a, SettingsActivity.class));
                break;
            case 9:
                if (a.alertDialog != null) a.alertDialog.dismiss();
                break;
            case 10:
                if (a.alertDialog != null) a.alertDialog.dismiss();
                a.finishAffinity();
                break;
            case 14:
                a.showSortDialog(view);
                break;
            case 18:
                // The filter button is shown in the history and favourites lists only.
                if (a.isHistoryView) {
                    a.showFilterDialog();
                } else {
                    a.showFilterDialog2();
                }
                break;
            case 19:
                a.startActivityForResult(new Intent(a, ProfileSelectionActivity.class), 4);
                break;
            case 20:
                // The group drawer switches to the type's groups along with the content.
                a.loadContentGroups("films", 0L, false, null);
                a.loadInitialContent("films");
                break;
            case 21:
                a.loadContentGroups("series", 0L, false, null);
                a.loadInitialContent("series");
                break;
            default:
                break;
        }
    }

    /** My Wave (kind 0) once the premium gate grants access. */
    @Override
    public void onAccessGranted() {
        activity.updateDrawerState(true);
    }

    @Override
    public void onAccessDenied() {
    }
}
