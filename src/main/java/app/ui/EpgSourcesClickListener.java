/*
 * Handles the buttons of the advanced EPG source screen, chosen by kind: 0 adds a source, 1 closes
 * the screen, and any other value saves. Saving gathers the activity's filled-in sources and
 * rejects duplicate URLs. It then compares their keys with those of activity.deletedSources. When
 * no key would be dropped, a PurgeTask is started at once on activity.executor; otherwise a
 * confirmation dialog is shown, with a PurgeTask built with mode 0 as its dismiss action.
 */
package app.ui;

import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

import app.lookup.PairingOptions;
import app.ui2.AssetStreamTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class EpgSourcesClickListener implements View.OnClickListener {

    /**
     * Selects the button action: 0 and 1 are fixed, and every other value means save.
     */
    public final int kind;
    public final EpgSourcesAdvancedActivity activity;

    public EpgSourcesClickListener(EpgSourcesAdvancedActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final EpgSourcesAdvancedActivity activity = this.activity;
        switch (kind) {
            case 0:
            {
                // A new source is allowed only while fewer than five exist; with five or more, a
                // toast is shown and no dialog opens.
                int max = 5;
                if (activity.sources.size() >= max) {
                    AppUtils.makeToast(activity, activity.getString(R.string.epg_sources_advanced_max_reached), 0).show();
                } else {
                    activity.showEditDialog(null, -1);
                }
            }
            break;
            case 1:
            {
                int defaultIndex = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                activity.finish();
            }
            break;
            default: {
                // While a save is already loading the click does nothing, because break leaves the
                // switch without touching any state.
                if (activity.loading) {
                    break;
                }
                // Runs before the copy loop, so any change it makes to the sources reaches the
                // copies.
                activity.renumberPriorities();
                ArrayList<PairingOptions> prepared = new ArrayList<>();
                for (PairingOptions source : activity.sources) {
                    // Only non-null sources with a non-blank requestedBy are kept, and each one
                    // goes through copySource before entering prepared.
                    if (source != null && EpgSourcesAdvancedActivity.hasText(source.requestedBy)) {
                        prepared.add(EpgSourcesAdvancedActivity.copySource(source));
                    }
                }
                if (!prepared.isEmpty()) {
                    HashSet<String> normalizedUrls = new HashSet<>();
                    for (PairingOptions source : prepared) {
                        if (source == null || !EpgSourcesAdvancedActivity.hasText(source.requestedBy)) {
                            continue;
                        }
                        String normalized = EpgSourcesAdvancedActivity.normalizeUrl(source.requestedBy);
                        // HashSet.add returns false for a second equal value, so two sources whose
                        // URLs normalize alike abort the save with a toast; a URL that normalizes
                        // to blank is never counted as a duplicate.
                        if (EpgSourcesAdvancedActivity.hasText(normalized) && !normalizedUrls.add(normalized)) {
                            String msg = activity.getString(R.string.epg_sources_advanced_duplicate_url_same_playlist);
                            AppUtils.makeToast(activity, msg, 0).show();
                            return;
                        }
                    }
                }
                // Becomes true when at least one normalized URL being saved is not among those of
                // deletedSources; it stays false when nothing is saved.
                boolean fallbackAvailable = false;
                if (!prepared.isEmpty()) {
                    HashSet<String> deletedUrls = EpgSourcesAdvancedActivity.collectNormalizedUrls(activity.deletedSources);
                    HashSet<String> newUrls = EpgSourcesAdvancedActivity.collectNormalizedUrls(prepared);
                    for (String newUrl : newUrls) {
                        if (deletedUrls.contains(newUrl)) {
                            continue;
                        }
                        fallbackAvailable = true;
                        break;
                    }
                }
                // deletedCount counts keys present in deletedSources but absent from the new list.
                // Example: keys {a, b, c} before and {a, b} after give 1.
                HashSet<String> existingKeys = EpgSourcesAdvancedActivity.collectSourceKeys(activity.deletedSources);
                HashSet<String> newKeys = EpgSourcesAdvancedActivity.collectSourceKeys(prepared);
                int deletedCount = 0;
                for (String key : existingKeys) {
                    if (!newKeys.contains(key)) {
                        deletedCount++;
                    }
                }
                // removeAll means every earlier key would go, for example {a} before and nothing
                // after.
                boolean removeAll = !existingKeys.isEmpty() && newKeys.isEmpty();
                // With nothing dropped, the save starts at once. Loading is set first so that
                // later clicks are ignored, then PurgeTask mode 1 runs on the executor.
                if (!removeAll && deletedCount <= 0) {
                    activity.setLoading(true);
                    PurgeTask task = new PurgeTask(activity, prepared, fallbackAvailable, 1);
                    activity.executor.execute(task);
                    break;
                }
                int removeCount = Math.max(1, deletedCount);
                String message;
                if (removeAll) {
                    message = activity.getString(R.string.epg_sources_advanced_confirm_purge_all_msg);
                } else {
                    message = activity.getString(R.string.epg_sources_advanced_confirm_purge_partial_msg, removeCount);
                }

                // Dialog settings are carried in the fields of an AssetStreamTask: executor holds
                // the icon resource, path the title, errorHandler the message, and payload and
                // result the confirm and cancel labels.
                var config = new AssetStreamTask();
                config.executor = R.drawable.ic_dialog_warning;
                config.path = activity.getString(R.string.epg_sources_advanced_confirm_purge_title);
                config.errorHandler = message;
                config.payload = activity.getString(R.string.btn_confirmer);
                config.result = activity.getString(R.string.btn_annuler);
                config.active = true;

                // The save waits for the dialog: the PurgeTask built with mode 0 is attached as
                // onDismiss, and loading is not set on this path.
                PurgeTask confirmTask = new PurgeTask(activity, prepared, fallbackAvailable, 0);
                config.onDismiss = confirmTask;
                android.support.v4.media.session.h_2.showDialog(activity, config);
            }
        }
    }
}
