/*
 * Looks up a channel row on a background thread and turns it into a DescriptionInfo holding the
 * row's logoUrl and a text value. It stores that result in the adapter's shared descriptionCache
 * under cacheKey, removes cacheKey from the adapter's pendingKeys, and then posts the UI step
 * through the holder's item view. The cache and the pending set belong to the adapter and are
 * shared with other threads, so each is changed only inside a block synchronized on that
 * collection.
 */
package app.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.Map;

/**
 * Asynchronously resolves a channel's logo + display name (background worker).
 */
public final class ChannelLoadRunnable implements Runnable {
    public final SearchResultsAdapter repository;
    public final String channelKey;
    public final long playlistId;
    public final long streamId;
    public final String cacheKey;
    public final SearchResultViewHolder holder;
    public final String name;
    public final String groupName;

    public ChannelLoadRunnable(SearchResultsAdapter target, String channelKey, long playlistId, long streamId, String cacheKey, SearchResultViewHolder holder, String name, String groupName) {
        this.repository = target;
        this.channelKey = channelKey;
        this.playlistId = playlistId;
        this.streamId = streamId;
        this.cacheKey = cacheKey;
        this.holder = holder;
        this.name = name;
        this.groupName = groupName;
    }

    @Override
    public final void run() {
        ChaineTVEntity found = null;
        String logoUrl = null;
        String displayName = null;
        DescriptionInfo channel = null;
        SearchResultsAdapter adapter = this.repository;
        String key = this.channelKey;
        long playlistId = this.playlistId;
        long streamId = this.streamId;
        String cacheKey = this.cacheKey;
        RecyclerView.ViewHolder holder = this.holder;
        String name = this.name;
        String groupName = this.groupName;
        AppDatabase db = adapter.database;
        try {
            // The exact lookup by playlist, stream and key runs only when both ids are positive.
            // If either id is zero or negative, or the exact lookup finds nothing, the key is
            // tried alone with findByTvgId; for example, playlistId 0 goes straight to
            // findByTvgId.
            if (playlistId > 0 && streamId > 0) {
                ChaineTVDao dao = db.getChaineTVDao();
                found = dao.findByKeyName(playlistId, streamId, key);
            }
            if (found == null) {
                found = db.getChaineTVDao().findByTvgId(key);
            }
            if (found != null) {
                // The text comes from getDisplayName() first; when that is null or empty, the
                // entity's name, passed through nonBlank, is used instead.
                logoUrl = found.getDisplayName();

                if (TextUtils.isEmpty(logoUrl)) {
                    displayName = found.name;
                    String nonBlank = SearchResultsAdapter.nonBlank(displayName);
                    displayName = nonBlank;
                    logoUrl = nonBlank;
                }
                channel = new DescriptionInfo(found.logoUrl, logoUrl);
            } else {
                channel = new DescriptionInfo((String) null, (String) null);
            }
        } catch (Exception e) {
            // Any failure during lookup still yields an empty DescriptionInfo, so the key is
            // cached and leaves the pending set instead of staying pending.
            channel = new DescriptionInfo(null, null);
        }

        DescriptionInfo info = channel;
        Map<String, DescriptionInfo> map = adapter.descriptionCache;
        synchronized (map) {
            // The cache entry is written before the pending key is removed, so once this task runs
            // the key is never missing from both collections at once.
            adapter.descriptionCache.put(cacheKey, channel);
        }
        synchronized (adapter.pendingKeys) {
            adapter.pendingKeys.remove(cacheKey);
        }
        // Views may only be touched on the main thread, so the result is handed over by posting on
        // the holder's item view.
        holder.itemView.post(new com.google.firebase.firestore.core.c_2(adapter, holder, name, info, groupName, 4));
    }
}
