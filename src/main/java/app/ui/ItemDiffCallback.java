/*
 * DiffUtil asks for both list sizes, then calls areItemsTheSame for candidate pairs and
 * areContentsTheSame only for pairs judged to be the same item, to decide which rows move, change,
 * appear or go away. Kind 0 matches rows through the strings built by itemKey. The other kind
 * casts both lists to PlaylistCacheEntry, matches by playlist id and compares a fixed set of
 * fields.
 */
package app.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.data.PlaylistCacheEntry;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A DiffUtil callback that compares an old and a new item list for adapter updates.
 *
 * Kind 0 compares catalogue items by a stable key and by equals(); any other kind compares
 * playlist cache entries.
 */
public final class ItemDiffCallback extends DiffUtil.Callback {
    public final int kind;
    public final ArrayList oldItems;
    public final List newItems;

    /**
     * The lists are read by position only and are not modified.
     */
    public ItemDiffCallback(int kind, ArrayList oldItems, List newItems) {
        super();
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * Builds an identity key for an item from its type and id fields.
     *
     * Search results whose own id is unset take the ids of their payload.
     * Falls back to the object hashcode if the type is unknown.
     */
    public static String itemKey(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            // Fields join in this order, e.g. lastPosition 5, durationMs 120 and localId 9 give
            // film_5_120_9.
            return "film_" + film.lastPosition + "_" + film.durationMs + "_" + film.localId;
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            return "serie_" + serie.playlistId + "_" + serie.addedAt + "_" + serie.seriesId;
        } else if (item instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            return "channel_" + channel.startTime + "_" + channel.endTime + "_" + channel.id;
        } else if (item instanceof EPGEntity) {
            EPGEntity epg = (EPGEntity) item;
            // A null start timestamp is written as -1, so two programmes of one channel that both
            // lack a start share a key.
            long startMs = epg.startTimestamp != null ? epg.startTimestamp : -1;
            return "program_" + startMs + "_" + epg.epgChannelId;
        } else if (item instanceof SearchResult) {
            SearchResult result = (SearchResult) item;
            long firstId = result.cacheKey;
            long secondId = result.lastUpdated;
            Object payload = result.payload;
            // The payload fallback applies only when cacheKey is zero or negative; for an EPG
            // payload only firstId changes, and secondId keeps lastUpdated.
            if (firstId <= 0L && payload instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) payload;
                firstId = film.durationMs;
                secondId = film.lastPosition;
            } else if (firstId <= 0L && payload instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) payload;
                firstId = serie.addedAt;
                secondId = serie.playlistId;
            } else if (firstId <= 0L && payload instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) payload;
                firstId = channel.endTime;
                secondId = channel.startTime;
            } else if (firstId <= 0L && payload instanceof EPGEntity) {
                EPGEntity epg = (EPGEntity) payload;
                long startMs = epg.startTimestamp != null ? epg.startTimestamp : -1;
                firstId = startMs;
            }
            // Order is type, secondId, firstId, id; e.g. type film, cacheKey 0, a film payload
            // with durationMs 120 and lastPosition 5, and id 3 give film_5_120_3.
            return result.type + "_" + secondId + "_" + firstId + "_" + result.id;
        }
        // Unknown types match only when their hashCode values are equal; a null item throws here.
        return "unknown_" + item.hashCode();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        switch (kind) {
            case 0: {
                Object oldItem = oldItems.get(oldPos);
                Object newItem = newItems.get(newPos);
                String oldKey = itemKey(oldItem);
                String newKey = itemKey(newItem);
                // Equal keys make DiffUtil treat the rows as one item and then check
                // areContentsTheSame for it.
                return oldKey.equals(newKey);
            }
            default:
                // Entries are the same item when their playlists share an id, even if every other
                // field differs.
                return ((PlaylistCacheEntry) oldItems.get(oldPos)).playlist.getPlaylistId()
                        == ((PlaylistCacheEntry) newItems.get(newPos)).playlist.getPlaylistId();
        }
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        switch (kind) {
            case 0:
                // Relies on the item classes' own equals; a false result makes DiffUtil report the
                // row as changed.
                return oldItems.get(oldPos).equals(newItems.get(newPos));
            default: {
                PlaylistCacheEntry oldItem = (PlaylistCacheEntry) oldItems.get(oldPos);
                PlaylistCacheEntry newItem = (PlaylistCacheEntry) newItems.get(newPos);
                if (Objects.equals(oldItem.playlist.getName(), newItem.playlist.getName())) {
                    UserEntity oldUserEntity = oldItem.user;
                    // A missing user counts as a null name, so two entries without users compare
                    // equal here.
                    String oldUser = oldUserEntity != null ? oldUserEntity.getName() : null;
                    UserEntity newUserEntity = newItem.user;
                    if (Objects.equals(oldUser, newUserEntity != null ? newUserEntity.getName() : null)) {
                        PlaylistEntity oldPlaylist = oldItem.playlist;
                        PlaylistEntity newPlaylist = newItem.playlist;
                        // Server URL, username and groupKey go through null-safe Objects.equals;
                        // visible, rank and count use ==.
                        if (Objects.equals(oldPlaylist.getServerUrl(), newPlaylist.getServerUrl())
                                && Objects.equals(oldPlaylist.getUsername(), newPlaylist.getUsername())
                                && oldItem.visible == newItem.visible
                                && Objects.equals(oldItem.groupKey, newItem.groupKey)
                                && oldItem.rank == newItem.rank
                                && oldItem.count == newItem.count) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
