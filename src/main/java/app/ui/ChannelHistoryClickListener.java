/*
 * Handles clicks on a channel history row in one of two modes fixed at construction. Mode 0 plays
 * the clicked channel in the TV player. It hides the history panel and points ChannelCache at the
 * filtered history list when the channel is found there. It then sets the activity's group and
 * selection state, stores the last group and channel in the cache and session, and calls
 * playChannel. Any other mode removes the entry from history, first from the adapter's rows and
 * then from ChannelHistoryManager, and falls back to rebuilding the whole list when the row cannot
 * be found.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.auth.SessionManager;
import app.text.StringBuilders;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ChannelHistoryClickListener implements View.OnClickListener {
    /**
     * 0 plays the item; any other value deletes it from history.
     */
    public final int mode;
    public final ChannelHistoryAdapter adapter;
    public final ChannelProgress item;

    public ChannelHistoryClickListener(ChannelHistoryAdapter adapter, ChannelProgress item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                OnChannelHistoryItemClickListener listener = adapter.clickListener;
                if (listener != null) {
                    // The adapter's listener must be a VideoPlayerCallbacks; any other
                    // implementation fails this cast.
                    VideoPlayerCallbacks videoPlayerCallbacks = (VideoPlayerCallbacks) listener;
                    final VideoPlayerActivity_TV activity = videoPlayerCallbacks.activity;
                    activity.hideChannelHistory();
                    final ChaineTVEntity chaineTVEntity = item.channel;
                    if (chaineTVEntity == null) {
                        androidx.media3.exoplayer.audio.m_2.s(activity, R.string.toast_erreur_chane_slectionne_invalide, activity, 0);
                    } else {
                        // Without a history manager the cache step is skipped, but the rest of the
                        // channel switch still runs.
                        final ChannelHistoryManager historyManager = activity.channelHistoryManager;
                        if (historyManager != null) {
                            final ArrayList<ChaineTVEntity> history = historyManager.getChannels();
                            // Only entries with a non-null channel and tvgId go into the list used
                            // for the cache; the rest are logged and dropped.
                            final ArrayList<ChaineTVEntity> list = new ArrayList<>();
                            for (final ChaineTVEntity next : history) {
                                if (next != null && next.tvgId != null) {
                                    list.add(next);
                                } else {
                                    Log.w("VideoPlayerActivity_TV",
                                            new StringBuilder("ChannelHistory Click: Filtrage Cache - Cha\u00c3\u00aene historique ignor\u00c3\u00a9e car null ou tvgId null: ")
                                                    .append(next != null
                                                            ? StringBuilders.append(new StringBuilder().append(VideoPlayerActivity_TV.channelLabel(next))
                                                                    .append(" (ID: "), next.id, ")")
                                                            : "Objet ChaineTVEntity null")
                                                    .toString());
                                }
                            }
                            Long groupId;
                            // The cache is switched to the history list only when the clicked
                            // channel has a tvgId and a positive groupId and its id is found in
                            // the filtered list; otherwise ChannelCache keeps its previous
                            // channels.
                            if (chaineTVEntity.tvgId != null && (groupId = chaineTVEntity.groupId) != null && groupId > 0L) {
                                int index = -1;
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id == chaineTVEntity.id) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    ChannelCache.setCurrentGroup("Historique");
                                    // Hands the cache its own copy of the filtered list, with the
                                    // clicked channel's position as the current index.
                                    ChannelCache.setChannels(new ArrayList<>(list));
                                    ChannelCache.setCurrentChannelIndex(index);
                                }
                            } else {
                                Log.w("VideoPlayerActivity_TV",
                                        "ChannelHistory Click: Cha\u00c3\u00aene s\u00c3\u00a9lectionn\u00c3\u00a9e ('"
                                                + VideoPlayerActivity_TV.channelLabel(chaineTVEntity)
                                                + "') a un tvgId ou groupId invalide. ChannelCache NON mis \u00c3\u00a0 jour avec la liste historique.");
                            }
                        }
                        final long playlistId = chaineTVEntity.playlistId;
                        // resolveGroupId decides the group; everything below branches on this
                        // value rather than on the channel's own groupId.
                        final long resolvedGroupId = activity.resolveGroupId(chaineTVEntity);
                        // -999 (favoris) et -1 (groupe introuvable) ouvrent les favoris
                        final boolean favorites = resolvedGroupId == -999L || resolvedGroupId == -1L;
                        activity.pendingChannelSwitch = true;
                        if (favorites) {
                            activity.favoritesMode = true;
                            activity.favoritesFiltered = true;
                            activity.currentGroupId = -999L;
                        } else {
                            activity.favoritesMode = false;
                            activity.favoritesFiltered = false;
                            // A resolved id of 0 or below, other than the favorites values, is
                            // stored as -1, while 42 stays 42.
                            activity.currentGroupId = resolvedGroupId > 0L ? resolvedGroupId : -1L;
                        }
                        activity.groupChanged = false;
                        Set selectedKeys = activity.selectedChannelKeys;
                        // The selection is reset so that only the clicked channel's key is marked.
                        selectedKeys.clear();
                        selectedKeys.add(VideoPlayerActivity_TV.channelKey(chaineTVEntity));
                        // selectedGroupId follows the same rule as currentGroupId: -999 for
                        // favorites, otherwise the positive id or -1.
                        activity.selectedGroupId = favorites ? -999L : (resolvedGroupId > 0L) ? resolvedGroupId : -1L;
                        activity.selectedChannelId = chaineTVEntity.id;
                        if (favorites) {
                            activity.selectedGroupName = activity.getString(R.string.favoris);
                        } else if (resolvedGroupId > 0L) {
                            activity.selectedGroupName = null;
                            // Only a positive real group starts the background ChannelTask;
                            // favorites take their name from the string resource, and the other
                            // cases leave the name null.
                            activity.runAsync(new ChannelTask(activity, resolvedGroupId, 6));
                        } else {
                            activity.selectedGroupName = null;
                        }
                        final SessionManager session = SessionManager.getInstance(activity);
                        final long userId = session.getCurrentUserId();
                        // The active cache session is set only when both a user and a playlist are
                        // known; a failure here is ignored and the switch goes on.
                        if (userId != -1L && playlistId != -1L) {
                            try {
                                ChannelCache.setActiveSession(userId, playlistId);
                            } catch (Exception ex) {}
                        }
                        // Favorites are stored as -999; a non-positive real group is not written
                        // as the last group, but the channel id still is.
                        final long cacheGroupId = favorites ? -999L : resolvedGroupId;
                        try {
                            if (cacheGroupId > 0L || favorites) {
                                ChannelCache.setLastSelectedGroupId(cacheGroupId);
                            }
                            ChannelCache.setLastSelectedChannelId(String.valueOf(chaineTVEntity.id));
                            if (favorites) {
                                // This runs after the history block, so the current group ends as
                                // the favorites name or null even when it was set to the history
                                // label above.
                                ChannelCache.setCurrentGroup(activity.getString(R.string.favoris));
                            } else {
                                ChannelCache.setCurrentGroup(null);
                            }
                        } catch (Exception ex2) {}
                        // Session persistence needs a playlist id, and channel ids of 0 or below
                        // are not saved.
                        if (playlistId != -1L) {
                            try {
                                if (favorites || resolvedGroupId > 0L) {
                                    session.saveLastGroup(playlistId, favorites ? -999L : resolvedGroupId);
                                }
                                int channelId = chaineTVEntity.id;
                                if (channelId > 0) {
                                    session.saveLastChannel(channelId, playlistId);
                                }
                            } catch (Exception ex3) {}
                        }
                        // Playback starts last, after the cache, the session and the activity
                        // state all point at this channel.
                        activity.playChannel(chaineTVEntity);
                    }
                }
                break;
            }
            default: {
                // Closes the row's item menu before the list changes.
                adapter.closeItemMenu();

                final List<HistoryRow> rows = adapter.getCurrentList();
                int removeIdx = -1;

                for (int i = 0; i < rows.size(); i++) {
                    HistoryRow row = rows.get(i);
                    // Rows are matched by channel id and only ChannelKeyWrapper rows are
                    // considered; the first match wins.
                    if (row instanceof ChannelKeyWrapper) {
                        ChannelKeyWrapper wrapper = (ChannelKeyWrapper) row;
                        ChannelProgress rowItem = wrapper.item;
                        if (rowItem != null && rowItem.channel != null && item.channel != null
                                && rowItem.channel.id == item.channel.id) {
                            removeIdx = i;
                            break;
                        }
                    }
                }

                if (removeIdx != -1) {
                    // Créer une nouvelle liste sans cet élément
                    List<HistoryRow> newList = new ArrayList<>(rows);
                    newList.remove(removeIdx);

                    // Mise à jour de l'adaptateur
                    adapter.updateRows(newList);

                    // Toast de confirmation
                    Context context = adapter.activity;
                    // item.channel is non-null here because a match required it.
                    AppUtils.makeToast(context,
                            context.getString(R.string.toast_item_removed_from_history, item.channel.getDisplayName()),
                            Toast.LENGTH_SHORT
                    ).show();

                    // Suppression dans l'historique
                    ChannelHistoryManager historyManager = ChannelHistoryManager.requireInstance();
                    final ChaineTVEntity channel = item.channel;
                    // Removal and save happen while holding the manager's lock, and save runs only
                    // when remove reports a change.
                    synchronized (historyManager) {
                        if (channel != null) {
                            if (historyManager.remove(channel)) {
                                historyManager.save();
                            }
                        }
                    }
                } else {
                    // Fallback : si l'item n'est pas trouvé, rechargement complet
                    Log.w("ChannelHistoryAdapter", "Item non trouvé pour suppression in-place, fallback sur reload complet");

                    // The manager is updated before loadRecentItems is called below, so the reload
                    // reads the history after the removal.
                    ChannelHistoryManager historyManager = ChannelHistoryManager.requireInstance();
                    final ChaineTVEntity channel = item.channel;

                    synchronized (historyManager) {
                        if (channel != null) {
                            final boolean removed = historyManager.remove(channel);
                            if (removed) {
                                historyManager.save();
                            }
                        }
                    }

                    try {
                        adapter.submitChannels(ChannelHistoryManager
                                .requireInstance()
                                .loadRecentItems(adapter.activity));
                    } catch (Exception e) {
                        Log.e("ChannelHistoryAdapter", "Erreur lors de la recréation de l'historique", e);

                        // Fallback d'urgence : vider la liste
                        adapter.submitChannels(new ArrayList<>());
                    }
                }

                break;
            }
        }
    }
}
