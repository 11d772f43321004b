/*
 * Refreshes EPG text on favourite-channel rows that a list adapter already shows. For each entry
 * in items, it finds the row with the same channel id in a copy of the adapter's current list and
 * rebinds that row to the EPG entry looked up by the channel's tvgId. The adapter is notified only
 * for rows whose title or start time changed. Both modes match rows the same way and differ only
 * in logging: mode 0 logs once when something changed, while other modes log each invalid adapter
 * position and log when nothing changed. Nothing happens once the activity is finishing or
 * destroyed, or when the adapter is null.
 */
package app.ui;

import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class EpgRefreshTask3 implements Runnable {
    /**
     * Supplies the activity and the adapter; both are read at run time, so the adapter's state
     * when the task runs is what gets updated.
     */
    public final ListHost holder;
    public final HashMap epgByName;
    /**
     * 0 selects the quieter variant, and any other value selects the variant with diagnostics.
     */
    public final int mode;
    /**
     * Only ch.id is read from these entries; the rows actually rebound are the adapter's own
     * items.
     */
    public final ArrayList items;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV = this.holder.activity;
                // The guard keeps adapter notifications away from the views of a finishing or
                // destroyed activity.
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed() && this.holder.adapter != null) {
                    // Indices come from a snapshot copy, but the items found are the adapter's own
                    // objects, and bindEpg changes them in place.
                    ArrayList arrayListD = ListHost.copyList(this.holder.adapter.getCurrentList());
                    boolean z = false;
                    for (FavoriteChannelItem favoriteChannelItem : (ArrayList<FavoriteChannelItem>) this.items) {
                        int i = 0;
                        while (true) {
                            // Linear search by channel id. -1 means the channel is no longer
                            // listed and its entry is skipped. The cost is items times list size.
                            if (i >= arrayListD.size()) {
                                i = -1;
                                break;
                            }
                            if (((FavoriteChannelItem) arrayListD.get(i)).ch.id == favoriteChannelItem.ch.id) {
                                break;
                            }
                            i++;
                        }
                        FavoriteChannelItem favoriteChannelItem2 = i != -1 ? (FavoriteChannelItem) arrayListD.get(i) : null;
                        if (favoriteChannelItem2 != null) {
                            EPGEntity epgEntity = (EPGEntity) this.epgByName.get(favoriteChannelItem2.ch.tvgId);
                            if (epgEntity != null) {
                                // Title and start time are saved before rebinding so that an
                                // unchanged result skips the notification.
                                String str = favoriteChannelItem2.title;
                                long j = favoriteChannelItem2.startTime;
                                favoriteChannelItem2.bindEpg(epgEntity);
                                if (Objects.equals(str, favoriteChannelItem2.title) && j == favoriteChannelItem2.startTime) {
                                    continue;
                                }
                            } else {
                                // With no EPG entry, a row already showing the "not available"
                                // string with start 0 is left alone; any other row is reset with
                                // bindEpg(null).
                                if (videoPlayerActivity_TV.getString(R.string.text_information_non_disponible).equals(favoriteChannelItem2.title) && favoriteChannelItem2.startTime == 0) {
                                    continue;
                                }
                                favoriteChannelItem2.bindEpg(null);
                            }
                            // When view type 0 sits at position 0, one leading row is assumed
                            // ahead of the list, so the adapter position is index + 1; for
                            // example, index 3 becomes position 4. Positions outside the adapter
                            // are not notified.
                            int headerItemsCount = i + (this.holder.adapter.getItemViewType(0) != 0 ? 0 : 1);
                            if (headerItemsCount >= 0 && headerItemsCount < this.holder.adapter.getItemCount()) {
                                this.holder.adapter.notifyItemChanged(headerItemsCount);
                                z = true;
                            }
                        }
                    }
                    // Logged at most once per run, and only when at least one row was notified.
                    if (z) {
                        Log.d("ChannelFavManager", "[PERF] EPG silencieux: mises à jour appliquées");
                    }
                }
                break;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV2 = this.holder.activity;
                if (!videoPlayerActivity_TV2.isFinishing() && !videoPlayerActivity_TV2.isDestroyed() && this.holder.adapter != null) {
                    ArrayList arrayListD2 = ListHost.copyList(this.holder.adapter.getCurrentList());
                    boolean z2 = false;
                    for (FavoriteChannelItem favoriteChannelItem3 : (ArrayList<FavoriteChannelItem>) this.items) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= arrayListD2.size()) {
                                i2 = -1;
                                break;
                            }
                            if (((FavoriteChannelItem) arrayListD2.get(i2)).ch.id == favoriteChannelItem3.ch.id) {
                                break;
                            }
                            i2++;
                        }
                        FavoriteChannelItem favoriteChannelItem4 = i2 != -1 ? (FavoriteChannelItem) arrayListD2.get(i2) : null;
                        if (favoriteChannelItem4 != null) {
                            ChaineTVEntity chaineTVEntity = favoriteChannelItem4.ch;
                            EPGEntity epgEntity2 = (EPGEntity) this.epgByName.get(chaineTVEntity.tvgId);
                            if (epgEntity2 != null) {
                                String str2 = favoriteChannelItem4.title;
                                long j2 = favoriteChannelItem4.startTime;
                                favoriteChannelItem4.bindEpg(epgEntity2);
                                if (Objects.equals(str2, favoriteChannelItem4.title) && j2 == favoriteChannelItem4.startTime) {
                                    continue;
                                }
                            } else {
                                if (videoPlayerActivity_TV2.getString(R.string.text_information_non_disponible).equals(favoriteChannelItem4.title) && favoriteChannelItem4.startTime == 0) {
                                    continue;
                                }
                                favoriteChannelItem4.bindEpg(null);
                            }
                            int headerItemsCount2 = i2 + (this.holder.adapter.getItemViewType(0) != 0 ? 0 : 1);
                            if (headerItemsCount2 >= 0 && headerItemsCount2 < this.holder.adapter.getItemCount()) {
                                this.holder.adapter.notifyItemChanged(headerItemsCount2);
                                z2 = true;
                            } else {
                                // Only this mode reports rows whose computed position falls
                                // outside the adapter.
                                Log.e("ChannelFavManager", "Phase 2: Position adaptateur invalide (" + headerItemsCount2 + ") pour " + chaineTVEntity.getDisplayName());
                            }
                        }
                    }
                    // Logged when no row was notified, including when items is empty or no channel
                    // matched.
                    if (!z2) {
                        Log.d("ChannelFavManager", "Phase 2: EPG détaillés chargés, aucun changement majeur détecté pour les items (ou déjà à jour avec placeholders).");
                    }
                }
                break;
        }
    }

    /**
     * items are the rows to refresh, and epgByName maps a channel's tvg id to its EPG entry.
     */
    public EpgRefreshTask3(ListHost favHost, ArrayList items, HashMap epgByName, int i) {
        this.mode = i;
        this.holder = favHost;
        this.items = items;
        this.epgByName = epgByName;
    }
}
