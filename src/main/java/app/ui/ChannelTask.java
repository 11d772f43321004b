/*
 * Runs one of nine jobs for the TV player activity, chosen by kind. Most branches read the app
 * database and the active session on the calling thread, then pass their results to the activity
 * on the UI thread through runOnUiThread and a small follow-up task. The jobs are: loading the
 * visible playlists, stepping to the next or previous channel in a group, resolving a group list
 * and its selected row, looking up a group's name, a playlist label and upcoming reminders. Kind 6
 * posts kind 2 of this same class back to the UI thread when a group is missing, and kind 2 clears
 * the activity's pending group lookup.
 */
package app.ui;

import android.util.Log;

import app.auth.SessionManager;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no state beyond its three final fields, so one instance can run once per posted job. It
 * reads and writes activity fields directly (currentChannel, pendingGroupId, groupLookupPending,
 * playerListener).
 */
public final class ChannelTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 7 each have their own case, and any other value
     * runs the reminder check in the default branch.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;
    /**
     * Its meaning depends on kind. It is a group id for kinds 1, 2, 5 and 6, a content type id
     * passed to loadGroups in kind 3, the position given to loadEpgForPosition in kind 4, a
     * playlist id in kind 7 and the key for the reminder queries in the default branch.
     */
    public final long groupId;

    public ChannelTask(VideoPlayerActivity_TV activity, long groupId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.groupId = groupId;
    }

    /**
     * Every branch ends with return. The database branches catch Exception, so a failed read is
     * logged, or replaced by a fallback UI task, instead of being thrown out of run().
     */
    @Override
    public void run() {
        int taskKind = kind;
        VideoPlayerActivity_TV tvActivity = activity;
        long targetId = groupId;
        switch (taskKind) {
            // Collects the active user's playlists that isPlaylistVisible accepts. The visibility
            // map is read once and then passed into the check for each playlist.
            case 0: {
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                final VideoPlayerActivity_TV activity = tvActivity;

                ArrayList<PlaylistEntity> playlists = new ArrayList<>();
                long userId = SessionManager.getInstance(activity).getActiveUserId();
                // With no active user (-1), the database is not touched and an empty list is still
                // posted.
                if (userId != -1) {
                    try {
                        AppDatabase db = AppDatabase.getInstance(activity);
                        ArrayList<PlaylistEntity> raw = db.getPlaylistDao().getPlaylistsByUser(userId);
                        LinkedHashMap vis = db.getGroupVisibilityDao().getVisibility(userId);

                        for (PlaylistEntity playlist : raw) {
                            // Null rows from the DAO are skipped so getPlaylistId is never called
                            // on them.
                            if (playlist == null) {
                                continue;
                            }
                            long playlistId = playlist.getPlaylistId();
                            if (VideoPlayerActivity_TV.isPlaylistVisible(db, userId, playlistId, vis)) {
                                playlists.add(playlist);
                            }
                        }
                    } catch (Exception e) {
                        // On a failure, the playlists added before it stay in the list and are
                        // still posted below.
                        Log.w("VideoPlayerActivity_TV", "loadNavigatorPlaylists: unable to load playlists", e);
                    }
                }

                // This is reached on every path of this case, so the UI always receives a list,
                // which may be empty, together with the target id.
                activity.runOnUiThread(new androidx.media3.exoplayer.video.k_2(activity, playlists, groupId, 11));
                return;
            }
            // Steps to the next channel of the given group within the active playlist and user. It
            // returns without any UI update if the ids are missing, the group is empty or the
            // current channel is not in it.
            case 1: {
                long groupId = targetId;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                final VideoPlayerActivity_TV activity = tvActivity;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity);
                    long activePlaylistId = activity.getActivePlaylistId();
                    long userId = SessionManager.getInstance(activity).getActiveUserId();

                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: DÃ©but recherche - groupId=" + groupId
                            + ", activePlaylistId=" + activePlaylistId + ", activeUserId=" + userId);

                    // A value of -1 means no active playlist or user, and the switch stops before
                    // any query runs.
                    if (activePlaylistId == -1 || userId == -1) {
                        Log.e("VideoPlayerActivity_TV", "switchToNextChannel: Invalid Playlist ID ou User ID");
                        return;
                    }

                    List<ChaineTVEntity> channelsInGroup = VideoPlayerActivity_TV.loadChannels(db, userId, activePlaylistId, groupId);
                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: ChaÃ®nes trouvÃ©es pour groupe " + groupId + ": " + channelsInGroup.size());

                    // An empty group only produces diagnostics. The code checks whether the group
                    // row exists and whether it belongs to another playlist than the active one,
                    // then returns without switching.
                    if (channelsInGroup.isEmpty()) {
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: Aucune chaÃ®ne trouvÃ©e dans le groupe jouÃ©");
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - VÃ©rification existence du groupe...");
                        GroupEntity groupEntity = db.getGroupDao().findById(groupId);
                        if (groupEntity != null) {
                            Log.w("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - Groupe existe: ID="
                                    + groupEntity.getId() + ", nom='" + groupEntity.getOriginalName()
                                    + "', playlistId=" + groupEntity.getPlaylistId() + ", userId=" + groupEntity.userId);
                            if (groupEntity.getPlaylistId() != activePlaylistId) {
                                Log.e("VideoPlayerActivity_TV", "switchToNextChannel: PROBL\u00c3\u02c6ME - Le groupe appartient \u00c3\u00a0 la playlist "
                                        + groupEntity.getPlaylistId() + " mais nous cherchons dans la playlist " + activePlaylistId);
                            }
                        } else {
                            Log.e("VideoPlayerActivity_TV", "switchToNextChannel: DIAGNOSTIC - Groupe " + groupId + " n'existe pas!");
                        }
                        return;
                    }

                    // The current channel is located by comparing ids. The index stays -1 if no
                    // entry in the loaded list matches.
                    int currentIndex = -1;
                    for (int i = 0; i < channelsInGroup.size(); i++) {
                        if (channelsInGroup.get(i).id == activity.currentChannel.id) {
                            currentIndex = i;
                            break;
                        }
                    }
                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Index chaÃ®ne courante ("
                            + activity.currentChannel.id + " - " + VideoPlayerActivity_TV.getChannelTitle(activity.currentChannel)
                            + "): " + currentIndex);

                    // If the playing channel is not in this group, the switch is abandoned instead
                    // of jumping to an arbitrary entry.
                    if (currentIndex == -1) {
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: ChaÃ®ne courante non trouvÃ©e dans le groupe");
                        return;
                    }

                    // The index wraps to the start. With 5 channels and the current one at index
                    // 4, (4 + 1) % 5 = 0 selects the first channel.
                    int nextIndex = (currentIndex + 1) % channelsInGroup.size();
                    ChaineTVEntity nextChannel = channelsInGroup.get(nextIndex);

                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: Passage \u00c3\u00a0 l'index " + nextIndex
                            + " - ChaÃ®ne: " + VideoPlayerActivity_TV.getChannelTitle(nextChannel) + " (ID=" + nextChannel.id + ")");

                    // The chosen index, the full list and the channel go to the UI thread. The
                    // final 0 marks the forward direction, and the previous-channel path passes 1.
                    activity.runOnUiThread(new ChannelSwitchLogTask(activity, nextIndex, channelsInGroup, nextChannel, 0));
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors du changement vers chaÃ®ne suivante", e);
                }
                return;
            }
            // Posted to the UI thread by kind 6 when no group row exists. It does nothing once the
            // activity is finishing or destroyed.
            case 2: {
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                if (tvActivity.isFinishing() || tvActivity.isDestroyed()) {
                    return;
                }
                // The flag is cleared only while the activity still waits for this same group id,
                // so a reply to an older lookup leaves a newer pending lookup untouched.
                if (tvActivity.pendingGroupId == targetId) {
                    tvActivity.groupLookupPending = false;
                }
                return;
            }
            // Loads the groups for a content type and works out which row to select, then hands
            // the list, the id and the index to the UI thread together.
            case 3: {
                long groupId = targetId;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                final VideoPlayerActivity_TV activity = tvActivity;

                long contentTypeId = groupId;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity);
                    long userId = SessionManager.getInstance(activity).getActiveUserId();

                    if (userId != -1) {
                        ArrayList<GroupEntity> groups = activity.loadGroups(userId, contentTypeId, db);
                        long actualGroupId = activity.getResolvedDuration(contentTypeId);
                        int targetIndex = -1;
                        // When the resolved id is -999, the first group whose id is -999 or -1 is
                        // chosen. Otherwise the first group with an equal id is chosen.
                        if (actualGroupId == -999) {
                            for (int i = 0; i < groups.size(); i++) {
                                long id = groups.get(i).getId();
                                if (id == -999 || id == -1) {
                                    targetIndex = i;
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i).getId() == actualGroupId) {
                                    targetIndex = i;
                                    break;
                                }
                            }
                        }

                        // If nothing matched, the first row is used. Only a resolved id of -1 is
                        // replaced by that row's id. For example, resolved id 42 with groups [7,
                        // 9] gives index 0 and still passes 42. With no groups the index stays -1.
                        if (targetIndex == -1 && !groups.isEmpty()) {
                            targetIndex = 0;
                                if (actualGroupId == -1) {
                                    actualGroupId = groups.get(0).getId();
                                }
                        }

                        activity.runOnUiThread(new DeferredTask(activity, contentTypeId, groups, actualGroupId, targetIndex, 0));
                    } else {
                        // With no active user, a different UI task (kind 11) runs instead of the
                        // group list.
                        activity.runOnUiThread(new PlayerTvRunnable(activity, 11));
                    }
                } catch (Exception e) {
                    // Any failure while loading runs the kind 12 UI task, so the UI is still told
                    // that the load ended.
                    activity.runOnUiThread(new PlayerTvRunnable(activity, 12));
                }
                return;
            }
            // Loads the EPG for the given value first, then clears the activity's player listener.
            // Both happen on whichever thread runs this task.
            case 4: {
                long targetGroupId = targetId;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV activity = tvActivity;
                activity.loadEpgForPosition(targetGroupId);
                activity.playerListener = null;
                return;
            }
            // Mirrors kind 1 with the same guards and diagnostics, but steps backwards through the
            // group.
            case 5: {
                long groupId = targetId;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                final VideoPlayerActivity_TV activity = tvActivity;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity);
                    long activePlaylistId = activity.getActivePlaylistId();
                    long userId = SessionManager.getInstance(activity).getActiveUserId();

                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: DÃ©but recherche - groupId=" + groupId
                            + ", activePlaylistId=" + activePlaylistId + ", activeUserId=" + userId);

                    if (activePlaylistId == -1 || userId == -1) {
                        Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: Invalid Playlist ID ou User ID");
                        return;
                    }

                    List<ChaineTVEntity> channelsInGroup = VideoPlayerActivity_TV.loadChannels(db, userId, activePlaylistId, groupId);
                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: ChaÃ®nes trouvÃ©es pour groupe " + groupId + ": " + channelsInGroup.size());

                    if (channelsInGroup.isEmpty()) {
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: Aucune chaÃ®ne trouvÃ©e dans le groupe jouÃ©");
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - VÃ©rification existence du groupe...");
                        GroupEntity groupEntity = db.getGroupDao().findById(groupId);
                        if (groupEntity != null) {
                            Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - Groupe existe: ID="
                                    + groupEntity.getId() + ", nom='" + groupEntity.getOriginalName()
                                    + "', playlistId=" + groupEntity.getPlaylistId() + ", userId=" + groupEntity.userId);
                            if (groupEntity.getPlaylistId() != activePlaylistId) {
                                Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: PROBL\u00c3\u02c6ME - Le groupe appartient \u00c3\u00a0 la playlist "
                                        + groupEntity.getPlaylistId() + " mais nous cherchons dans la playlist " + activePlaylistId);
                            }
                        } else {
                            Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: DIAGNOSTIC - Groupe " + groupId + " n'existe pas!");
                        }
                        return;
                    }

                    int currentIndex = -1;
                    for (int i = 0; i < channelsInGroup.size(); i++) {
                        if (channelsInGroup.get(i).id == activity.currentChannel.id) {
                            currentIndex = i;
                            break;
                        }
                    }
                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Index chaÃ®ne courante ("
                            + activity.currentChannel.id + " - " + VideoPlayerActivity_TV.getChannelTitle(activity.currentChannel)
                            + "): " + currentIndex);

                    if (currentIndex == -1) {
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: ChaÃ®ne courante non trouvÃ©e dans le groupe");
                        return;
                    }

                    // The size is added before the modulo because Java's % keeps the sign of the
                    // left operand. With 5 channels and the current index 0, (0 - 1 + 5) % 5 = 4
                    // wraps to the last channel instead of giving -1.
                    int nextIndex = (currentIndex - 1 + channelsInGroup.size()) % channelsInGroup.size();
                    ChaineTVEntity nextChannel = channelsInGroup.get(nextIndex);

                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: Passage \u00c3\u00a0 l'index " + nextIndex
                            + " - ChaÃ®ne: " + VideoPlayerActivity_TV.getChannelTitle(nextChannel) + " (ID=" + nextChannel.id + ")");

                    // The final 1 marks the backward direction for the UI task.
                    activity.runOnUiThread(new ChannelSwitchLogTask(activity, nextIndex, channelsInGroup, nextChannel, 1));
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors du changement vers chaÃ®ne prÃ©cÃ©dente", e);
                }
                return;
            }
            // Looks up a group by id away from the UI and posts either the not-found handling
            // (kind 2 of this class) or the group's display name and custom flag.
            case 6: {
                long contentTypeId = targetId;
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                final VideoPlayerActivity_TV activity = tvActivity;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity);
                    GroupEntity groupEntity = db.getGroupDao().findById(contentTypeId);

                    if (groupEntity == null) {
                        activity.runOnUiThread(new ChannelTask(activity, contentTypeId, 2));
                    } else {
                        // The custom name wins whenever it is non-null, even if it is empty. The
                        // original name is used only when no custom name is set.
                        String name = groupEntity.getCustomName() != null
                                ? groupEntity.getCustomName()
                                : groupEntity.getOriginalName();
                        boolean isCustom = groupEntity.isCustom();

                        activity.runOnUiThread(new ActivityTask(activity, contentTypeId, name, isCustom));
                    }
                } catch (Exception e) {
                    // On failure nothing is posted, so kind 2 never runs and the activity's
                    // pending lookup flag keeps its value.
                    Log.e("VideoPlayerActivity_TV", "Erreur asynchrone lors de la rÃ©cupÃ©ration du groupe " + contentTypeId, e);
                }
                return;
            }
            // Reads the name of the playlist with the given id, using the application context for
            // the database.
            case 7: {
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV activity = tvActivity;
                String playlistName = null;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                    PlaylistEntity activePlaylist = db.getPlaylistDao().findById(targetId);
                    if (activePlaylist != null) {
                        playlistName = activePlaylist.getName();
                    }
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity_TV", "updateNavigatorActivePlaylistLabel: unable to load playlist name", e);
                }

                // A missing playlist, a failed read or a null name all give an empty label.
                // Otherwise, surrounding whitespace is trimmed before the label is shown.
                String finalName = playlistName != null ? playlistName.trim() : "";
                activity.runOnUiThread(new TvTextTask(activity, finalName, 1));
                return;
            }
            // Any kind outside 0 to 7 checks the reminders for the given id against the current
            // time.
            default: {
                int[] pIDs = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV activity = tvActivity;
                try {
                    AppDatabase db = AppDatabase.getInstance(activity);
                    long now = System.currentTimeMillis();

                    // The epoch time is converted to a LocalDateTime in the device's default zone,
                    // so the queries compare against local wall-clock time.
                    LocalDateTime nowValue = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());

                    ArrayList<ReminderEntity> upcomingReminders = db.getReminderDao().findUpcoming(targetId, nowValue);
                    // This is the first upcoming reminder, or null when the list is empty. The
                    // separate findNext result is passed alongside it.
                    ReminderEntity firstReminder = !upcomingReminders.isEmpty() ? (ReminderEntity) upcomingReminders.get(0) : null;
                    ReminderEntity nextReminder = db.getReminderDao().findNext(targetId, nowValue);

                    activity.runOnUiThread(new ClickRunnable(activity, firstReminder, nextReminder, 1));
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la vÃ©rification des rappels", e);
                    // A failed check posts a fallback UI task (kind 23) instead of the reminder
                    // result.
                    activity.runOnUiThread(new TvActivityTask(activity, 23));
                }
                return;
            }
        }
    }
}
