/*
 * Carries up to four objects, a long and a mode, so one Runnable type can be queued for unrelated
 * jobs. run() casts each slot to the type its mode expects and hands the work to the target
 * object. The first two constructors fill the slots in different argument orders. The third is
 * fixed to the channel remapping job and uses the payload as a one-element counter that the
 * remapping adds to. Several branches first check that the target still shows the same item or
 * channel, matched by the long, so results for stale requests are dropped.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.iptv.update.UpdatePipeline;
import app.lookup.Metadata;
import app.support.CommonUtils;
import app.support2.LoadRequest;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runnable shared by several tasks; {@code mode} selects the work:
 * 0 opens the favorite group flow of FilmsActivity, 1 merges fetched
 * metadata into the MyWaveFragment hero items, 2 verifies the PIN before the
 * PreferencesFragment PIN setup, 3 refreshes the programme panel of the
 * player, and any other mode remaps channel tvg ids after an update.
 */
public final class BackgroundTaskRunnable implements Runnable {

    /**
     * Selects the branch of run(). The runtime type that target, key, data, extra and payload must
     * have depends on it, and a mismatch fails with ClassCastException.
     */
    public final int mode;
    public final Object target;
    public final long key;
    public final Object data;
    public final Object extra;
    public final Object payload;

    /**
     * Stores each argument in the slot of the same role. It differs from the next constructor only
     * in parameter order and in requiring a Serializable payload.
     */
    public BackgroundTaskRunnable(Object targetArg, long keyArg, Object dataArg, Object extraArg,
                                  Object payloadArg, int modeArg) {
        this.mode = modeArg;
        this.target = targetArg;
        this.key = keyArg;
        this.data = dataArg;
        this.extra = extraArg;
        this.payload = payloadArg;
    }

    public BackgroundTaskRunnable(Object targetArg, Object dataArg, long keyArg, Object extraArg,
                                  Serializable payloadArg, int modeArg) {
        this.mode = modeArg;
        this.target = targetArg;
        this.data = dataArg;
        this.key = keyArg;
        this.extra = extraArg;
        this.payload = payloadArg;
    }

    /**
     * Fixed to mode 4, which run() handles in its default branch: the pipeline becomes target, the
     * channel-id to tvg-id map becomes data, the skip set becomes extra and the int array becomes
     * payload.
     */
    public BackgroundTaskRunnable(UpdatePipeline pipeline, Map tvgIds, HashSet skippedIds,
                                  long keyArg, int[] remapCount) {
        this.mode = 4;
        this.target = pipeline;
        this.data = tvgIds;
        this.extra = skippedIds;
        this.key = keyArg;
        this.payload = remapCount;
    }

    public final void run() {
        // Copies the fields to locals once; each branch reads only the slots its mode uses.
        long keyValue = this.key;
        Object extraObj = this.extra;
        Object dataObj = this.data;
        Object targetObj = this.target;
        Object payloadObj = this.payload;
        // Every branch ends in return, so the default branch placed among the cases does not fall
        // through; mode 4 and any value other than 0 to 3 reach it.
        switch (this.mode) {
            case 1: {
                MyWaveFragment fragment = (MyWaveFragment) targetObj;
                // Drops the result when the fragment is detached or when the fetch ended with a
                // Throwable in payload.
                if (!fragment.isAdded() || (Throwable) payloadObj != null) {
                    return;
                }
                Metadata metadata = (Metadata) extraObj;
                // The key must equal the fragment's itemImageTaskToken, so a result from an older
                // request is ignored, for example one carrying 5 while the token is already 6.
                if (metadata == null || !metadata.hasData() || keyValue != fragment.itemImageTaskToken) {
                    return;
                }
                LoadRequest request = (LoadRequest) dataObj;
                LoadRequest current = fragment.currentItem;
                if (current == null) {
                    return;
                }
                String currentKey = current.getKey();
                String requestKey = request.getKey();
                // Proceeds only while the hero still shows the requested entry; an empty current
                // key never matches.
                if (TextUtils.isEmpty(currentKey) || !currentKey.equals(requestKey)) {
                    return;
                }
                Double rating = metadata.rating;
                // A missing rating becomes 0.0 in the new entry.
                double ratingValue = rating != null ? rating.doubleValue() : 0.0d;
                // Builds an entry that keeps every field of the request except description,
                // release date, rating and backdrop URL, which come from the metadata, then merges
                // that entry into the request.
                LoadRequest merged = MyWaveFragment.mergeEntries(request,
                        new LoadRequest(request.tmdbId, request.title, metadata.description,
                                metadata.releaseDate, ratingValue, request.posterUrl,
                                metadata.backdropUrl, request.localPosterUrl, request.localBackdropUrl,
                                request.available, request.checkable, request.requiresChoice,
                                request.mediaType, request.entities, request.multiple,
                                request.playlistId, request.typeId));
                String mergedKey = request.getKey();
                boolean replaced = false;
                // There is no break, so every list item with the same key is merged and duplicates
                // all receive the metadata.
                for (int i = 0; i < fragment.items.size(); i++) {
                    LoadRequest item = (LoadRequest) fragment.items.get(i);
                    if (mergedKey.equals(item.getKey())) {
                        fragment.items.set(i, MyWaveFragment.mergeEntries(item, merged));
                        replaced = true;
                    }
                }
                LoadRequest shown = fragment.currentItem;
                // Rebinds the hero with false as its second argument, merging into the entry
                // currently shown when there is one.
                if (replaced || (shown != null && mergedKey.equals(shown.getKey()))) {
                    fragment.bindHero(shown != null ? MyWaveFragment.mergeEntries(shown, merged) : merged,
                            false);
                }
                return;
            }
            case 3:
                VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) targetObj;
                // Updates the panel only while the player is visible, has its card view and still
                // plays the channel whose id equals key; otherwise the result is dropped.
                if (player.activityVisible && player.channelCardView != null) {
                    ChaineTVEntity entity = player.currentChannel;
                    if (entity != null && entity.id == keyValue) {
                        EPGEntity programme = (EPGEntity) dataObj;
                        ChaineTVEntity channel = (ChaineTVEntity) extraObj;
                        // There are three outcomes. A programme is applied directly. A null
                        // programme with no payload resets the panel. A null programme with a
                        // ProgramEntry payload shows that entry's title, times and description and
                        // calls loadChannelLogo with null.
                        if (programme != null) {
                            player.applyProgramme(channel, programme);
                        } else if (payloadObj == null) {
                            player.resetProgramPanel(channel);
                        } else {
                            ProgramEntry snapshot = (ProgramEntry) payloadObj;
                            player.showProgrammeInfo(channel, snapshot.getTitle(), snapshot.getStartTime(),
                                    snapshot.getEndTime(), snapshot.getDescription());
                            player.loadChannelLogo(null);
                        }
                        return;
                    }
                }
                return;
            default:
                long stamp = this.key;
                int[] remapCount = (int[]) this.payload;
                UpdatePipeline pipeline = (UpdatePipeline) targetObj;
                // Walks every pair in the data map; the key is the channel id and the value is the
                // raw tvg id.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) dataObj).entrySet()) {
                    Integer channelId = (Integer) entry.getKey();
                    String tvgId = AppUtils.normalizeTvgId((String) entry.getValue());
                    // Skips null ids, ids whose normalized tvg id is empty, and ids found in the
                    // skip set held in extra.
                    if (channelId != null && !TextUtils.isEmpty(tvgId) &&
                            !((HashSet) extraObj).contains(channelId)) {
                        try {
                            // Remaps within the pipeline's playlist, using key as the stamp. Only
                            // positive update counts are added: entries that update 2 and 3 rows
                            // raise remapCount[0] by 5.
                            int updated = pipeline.database.chaineTVDao()
                                    .remapTvgId(tvgId, pipeline.playlistId, channelId, stamp);
                            if (updated > 0) {
                                remapCount[0] = remapCount[0] + updated;
                            }
                        } catch (Exception e) {
                            Log.w("UpdateServiceLogic",
                                    "[EPG][Logic] Impossible de remapper tvgId pour chaîne id="
                                            + channelId, e);
                        }
                    }
                }
                return;
            case 0:
                FilmsActivity films = (FilmsActivity) targetObj;
                // Boxes key for the Long parameter of ensureFavoriteGroup.
                Long boxedKey = keyValue;
                GroupEntity group = (GroupEntity) dataObj;
                String str = (String) payloadObj;
                String str2 = (String) extraObj;
                // GroupFavoriteTask receives extra before payload, the reverse of their slot
                // order; a FocusFallbackTask with mode 21 is passed alongside it.
                films.ensureFavoriteGroup(group, false, boxedKey, new GroupFavoriteTask(films, group, str2, str,
                                0),
                        new FocusFallbackTask(films, 21));
                return;
            case 2:
                ArrayList targets = (ArrayList) dataObj;
                PreferencesFragment prefs = (PreferencesFragment) targetObj;
                Runnable onSuccess = (Runnable) extraObj;
                Runnable onCancel = (Runnable) payloadObj;
                // A key of zero or less skips verification and opens PIN setup directly with true;
                // a positive key is passed on to the confirm dialog.
                if (keyValue <= 0) {
                    prefs.showPinSetupDialog(targets, true, onSuccess, onCancel);
                    return;
                } else {
                    // The seventh and ninth arguments are separate PinDialogListener instances
                    // built from the same values; the eighth wraps onCancel in RunnableCallback
                    // mode 1.
                    CommonUtils.showPinConfirmDialog(prefs.requireActivity(), keyValue, prefs.getString(R.string.dialog_parental_verify_title), prefs.getString(R.string.dialog_profile_pin_change_verify_message), prefs.getString(R.string.dialog_parental_verify_button), new PinDialogListener(prefs, targets, onSuccess, onCancel), new RunnableCallback(onCancel, 1), new PinDialogListener(prefs, targets, onSuccess, onCancel));
                    return;
                }
        }
    }
}
