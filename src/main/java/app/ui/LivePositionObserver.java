/*
 * Reacts to a changing Long id in the TV player. When the observed id is present and not -1, and
 * its partner id from SessionManager is also not -1, it records the pair with
 * ChannelCache.setActiveSession. Then, while the activity is visible, it reselects a channel and
 * resyncs the channel list with the same id. The action code decides which side of the pair the
 * observed value fills and which id is reselected.
 */
package app.ui;

import androidx.lifecycle.Observer;

import app.auth.SessionManager;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Observateur d'identifiants (Long) : met à jour la session active dans ChannelCache
 * puis, si besoin, la sélection de chaîne.
 *
 *   action=0 → valeur observée associée à SessionManager.getActivePlaylistId()
 *   action=1 → SessionManager.getActiveUserId() associé à la valeur observée
 */
public final class LivePositionObserver implements Observer {

    public final int action;
    public final SessionManager positionSource;
    public final VideoPlayerActivity_TV activity;

    public LivePositionObserver(VideoPlayerActivity_TV activity,SessionManager positionSource,int action) {
        this.action = action;
        this.activity = activity;
        this.positionSource = positionSource;
    }

    @Override
    public void onChanged(Object obj) {
        SessionManager sessionManager = this.positionSource;
        // A non-Long value throws ClassCastException here. Null and -1 both mean no id and end the
        // call with no effect.
        Long obj2 = (Long) obj;
        switch (action) {
            case 0:
                int[] hiddenIds1 = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV activity = this.activity;
                if (obj2 != null && obj2.longValue() != -1) {
                    long playlistId = sessionManager.getActivePlaylistId();
                    if (playlistId != -1) {
                        ChannelCache.setActiveSession(obj2, playlistId);
                        if (activity.activityVisible) {
                            long currentId = activity.getCurrentPlaylistId();
                            // Reselects the activity's current playlist id, not the observed
                            // value.
                            activity.selectChannel(currentId, false, true, true);
                            activity.syncChannelList(currentId, true, true, false);
                        }
                    }
                }
                break;
            default:
                int[] hiddenIds2 = VideoPlayerActivity_TV.hiddenControlIds;
                VideoPlayerActivity_TV activity2 = this.activity;
                if (obj2 != null && obj2.longValue() != -1) {
                    long userId = sessionManager.getActiveUserId();
                    if (userId != -1) {
                        ChannelCache.setActiveSession(userId, obj2);
                        // A one-shot skip: the first update that finds the flag true clears it and
                        // leaves the selection untouched, and a later update refreshes.
                        if (activity2.autoHideEnabled) {
                            activity2.autoHideEnabled = false;
                        } else if (activity2.activityVisible) {
                            long target;
                            // In catchup mode the current playlist id is kept; otherwise the
                            // observed id is used, so an observed 42 selects and syncs 42.
                            if (activity2.catchupMode) {
                                target = activity2.getCurrentPlaylistId();
                            } else {
                                target = obj2;
                            }
                            activity2.selectChannel(target, false, true, true);
                            activity2.syncChannelList(target, true, true, false);
                        }
                    }
                }
        }

    }
}
