package androidx.media3.exoplayer.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.auth.SessionManager;
import app.util.SearchIndexManager;

import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;

/**
 * Splash background steps. Kind 8: warms up the active playlist of the user (builds the missing
 * search-index parts). Kind 9: starts the content update of the active playlist at start-up, with
 * the content types chosen in IPTVPrefs.
 */
public final class k_2 implements Runnable {
    public final SplashActivity activity;
    public final SessionManager sessionManager;
    public final SharedPreferences prefs;
    public final long id;
    public final int kind;

    public k_2(SplashActivity activity, SessionManager sessionManager, long userId, int kind) {
        this.activity = activity;
        this.sessionManager = sessionManager;
        this.prefs = null;
        this.id = userId;
        this.kind = kind;
    }

    public k_2(SplashActivity activity, long playlistId, SharedPreferences prefs, int kind) {
        this.activity = activity;
        this.sessionManager = null;
        this.prefs = prefs;
        this.id = playlistId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14: {
                // Profile screen: the playlist picked for the profile becomes the session's active
                // user and playlist, and the profile counts as selected.
                profileViewModel.updateSession(id, pickedPlaylist.getPlaylistId());
                profileViewModel.getSelectedUser().postValue(true);
                return;
            }
            case 12: {
                // Cloud sync screen: the playlists read on its worker and the one to select.
                com.albevo.wave_iptv.ui.fragments.CloudSyncFragment fragment = cloudSyncFragment;
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.playlists.clear();
                fragment.playlists.addAll(cloudPlaylists);
                fragment.selectedPlaylistId = id;
                fragment.updatePlaylistSelection();
                return;
            }
            case 2: {
                // Films screen, profile changed: the profile's last group is read in the background
                // and selected on the main thread.
                long groupId = SessionManager.getInstance(films).getLastGroupId(id);
                if (groupId > 0L) {
                    mainHandler.post(() -> films.selectGroup(groupId));
                }
                return;
            }
            case 4: {
                // Films screen, reorder mode confirmed: the new group order is stored, then the
                // selection ends on the main thread and the other screens hear of the new order.
                com.albevo.wave_iptv.dao.GroupDao dao = com.albevo.wave_iptv.AppDatabase.getInstance(films.getApplicationContext()).getGroupDao();
                int order = 0;
                for (com.albevo.wave_iptv.entity.GroupEntity group : groups) {
                    dao.updateOrder(order++, group.getId());
                }
                films.runOnUiThread(() -> {
                    if (films.lastLoadTime2 == id) films.finishSelection(true);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(films)
                            .sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
                });
                return;
            }
            case 1: {
                // Custom group deletion (DeleteGroupLambda), inside the database transaction: the
                // group's entries go first, then the group itself.
                ((com.albevo.wave_iptv.dao.CustomGroupEntryDao) groupRepo.insertAdapter).deleteByGroup(id);
                ((com.albevo.wave_iptv.dao.GroupDao) groupRepo.keysetName).deleteGroup(group);
                return;
            }
            case 11: {
                // Player screen: the visible playlists loaded for the navigator column (ChannelTask
                // kind 0), shown with the requested playlist (else the current one) selected.
                com.albevo.wave_iptv.VideoPlayerActivity_TV player = playerActivity;
                if (player.isFinishing() || player.playlistAdapter == null) {
                    return;
                }
                long selected = id > 0L ? id
                        : (player.selectedPlaylistId != -1L ? player.selectedPlaylistId : player.getActivePlaylistId());
                player.playlistAdapter.submitList(new java.util.ArrayList<>(playerPlaylists),
                        () -> player.playlistAdapter.selectPlaylistById(selected));
                return;
            }
            case 8: {
                long playlistId = sessionManager.getActivePlaylistId();
                if (playlistId <= 0L) {
                    return;
                }
                SearchIndexManager searchIndex = SearchIndexManager.getInstance(activity.getApplicationContext());
                searchIndex.ensureIndexed(id, playlistId, null, "splash_warmup");
                Log.d("SplashActivity", "Warm-up playlist " + playlistId + ": "
                        + SplashActivity.describeCounts(searchIndex, playlistId));
                return;
            }
            default: {
                try {
                    Intent update = new Intent(activity, UpdateService.class);
                    update.setAction("com.albevo.wave_iptv.UPDATE_ACTION");
                    update.putExtra("update_films", prefs.getBoolean("update_films", true));
                    update.putExtra("update_series", prefs.getBoolean("update_series", true));
                    update.putExtra("update_channels", prefs.getBoolean("update_channels", true));
                    update.putExtra("update_epg", prefs.getBoolean("update_epg", true));
                    update.putExtra("keep_favorites", prefs.getBoolean("keep_favorites", true));
                    activity.startService(update);
                    Log.d("SplashActivity", "Startup update started for playlist " + id);
                } catch (Exception e) {
                    // Only a failed start frees the flag; a started update keeps later checks of
                    // this splash from starting another one.
                    Log.w("SplashActivity", "Startup update could not start", e);
                    activity.updateInProgress.set(false);
                }
            }
        }
    }

    // Films screen kinds (2 and 4).
    public com.albevo.wave_iptv.FilmsActivity films;
    public java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> groups;
    public android.os.Handler mainHandler;

    public k_2(com.albevo.wave_iptv.FilmsActivity films, long userId, android.os.Handler mainHandler, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = userId;
        this.kind = kind;
        this.films = films;
        this.mainHandler = mainHandler;
    }

    public k_2(com.albevo.wave_iptv.FilmsActivity films, java.util.ArrayList<com.albevo.wave_iptv.entity.GroupEntity> groups, long token, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = token;
        this.kind = kind;
        this.films = films;
        this.groups = groups;
    }

    // Cloud sync screen kind (12).
    public com.albevo.wave_iptv.ui.fragments.CloudSyncFragment cloudSyncFragment;
    public java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> cloudPlaylists;

    public k_2(com.albevo.wave_iptv.ui.fragments.CloudSyncFragment fragment,
               java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> playlists, long selectedPlaylistId, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = selectedPlaylistId;
        this.kind = kind;
        this.cloudSyncFragment = fragment;
        this.cloudPlaylists = playlists;
    }

    // Profile screen kind (14).
    public com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel profileViewModel;
    public com.albevo.wave_iptv.entity.PlaylistEntity pickedPlaylist;

    public k_2(com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel viewModel,
               com.albevo.wave_iptv.entity.PlaylistEntity playlist, long userId, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = userId;
        this.kind = kind;
        this.profileViewModel = viewModel;
        this.pickedPlaylist = playlist;
    }

    // Custom group deletion kind (1).
    public app.dao.SerieDaoImpl groupRepo;
    public com.albevo.wave_iptv.entity.GroupEntity group;

    public k_2(app.dao.SerieDaoImpl repo, long groupId, com.albevo.wave_iptv.entity.GroupEntity group, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = groupId;
        this.kind = kind;
        this.groupRepo = repo;
        this.group = group;
    }

    // Player navigator playlists kind (11).
    public com.albevo.wave_iptv.VideoPlayerActivity_TV playerActivity;
    public java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> playerPlaylists;

    public k_2(com.albevo.wave_iptv.VideoPlayerActivity_TV activity,
               java.util.List<com.albevo.wave_iptv.entity.PlaylistEntity> playlists, long playlistId, int kind) {
        this.activity = null;
        this.sessionManager = null;
        this.prefs = null;
        this.id = playlistId;
        this.kind = kind;
        this.playerActivity = activity;
        this.playerPlaylists = playlists;
    }
}
