/*
 * Runnable that ends the EPG sources screen. It hands the given settings string to
 * finishWithResult in every case. With kind 0 it first asks UpdateService to run.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

/**
 * Kind 0 starts an EPG-only update in {@code UpdateService} before finishing
 * the activity with the given value; other kinds only finish it.
 */
public final class EpgUpdateTask implements Runnable {
    public final int kind;
    public final EpgSourcesAdvancedActivity activity;
    public final String url;

    public EpgUpdateTask(EpgSourcesAdvancedActivity a, String url, int kind) {
        this.kind = kind;
        this.activity = a;
        this.url = url;
    }

    @Override
    public final void run() {
        String settings = url;
        EpgSourcesAdvancedActivity a = activity;
        switch (kind) {
            case 0: {
                try {
                    android.content.Intent si = new android.content.Intent(a, com.albevo.wave_iptv.UpdateService.class);
                    si.setAction("com.albevo.wave_iptv.UPDATE_ACTION");
                    // The extras ask only for the EPG to be updated, and ask to keep favorites.
                    si.putExtra("update_films", false);
                    si.putExtra("update_series", false);
                    si.putExtra("update_channels", false);
                    si.putExtra("update_epg", true);
                    si.putExtra("keep_favorites", true);
                    a.startService(si);
                } catch (Exception e) {
                    app.util.AppUtils.makeToast(a,
                            a.getString(R.string.epg_sources_advanced_update_prompt_error),
                            android.widget.Toast.LENGTH_SHORT).show();
                }
                a.finishWithResult(settings);
                break;
            }
            default: {
                a.finishWithResult(settings);
                break;
            }
        }
    }
}
