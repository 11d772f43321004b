/*
 * Runs one paged search across several sources for an owner TextNormalizer, completes the given
 * future and publishes the results through the owner. It checks isCurrentSearch before, during and
 * after collection, so a search that has been superseded ends with a CancellationException instead
 * of results. Results are pulled in rotation from one SearchResultIterator per positive source id,
 * and the collected page is passed through mergeResults. The owner's cache, keyed by cacheKey, is
 * read and written only when no source reported an id set. Errors also complete the future
 * exceptionally, and the owner's handler is notified when a listener is set.
 */
package app.util;

import android.util.Log;

import androidx.media3.exoplayer.audio.c_2;

import app.ui.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

/**
 * Tâche de recherche asynchrone sur plusieurs playlists, avec pagination et cache des résultats.
 */
public final class PlaylistSearchTask implements Runnable {
    public final TextNormalizer owner;
    public final long searchId;
    public final CompletableFuture<List<SearchResult>> future;
    public final int page;
    public final int pageSize;
    public final long playlistId;
    public final String titleFilter;
    public final String genreFilter;
    public final long sessionId;
    public final String sortOrder;
    public final boolean includeHidden;
    public final boolean exactMatch;
    public final ArrayList<Long> pendingSources;
    public final String cacheKey;
    public final String searchKey;


    public PlaylistSearchTask(TextNormalizer owner,
                long searchId,
                CompletableFuture<List<SearchResult>> future,
                int page,
                int pageSize,
                long playlistId,
                String titleFilter,
                String genreFilter,
                long sessionId,
                String sortOrder,
                boolean includeHidden,
                boolean exactMatch,
                ArrayList<Long> pendingSources,
                String cacheKey,
                String searchKey) {
        this.owner = owner;
        this.searchId = searchId;
        this.future = future;
        this.page = page;
        this.pageSize = pageSize;
        this.playlistId = playlistId;
        this.titleFilter = titleFilter;
        this.genreFilter = genreFilter;
        this.sessionId = sessionId;
        this.sortOrder = sortOrder;
        this.includeHidden = includeHidden;
        this.exactMatch = exactMatch;
        this.pendingSources = pendingSources;
        this.cacheKey = cacheKey;
        this.searchKey = searchKey;
    }

    @Override
    public final void run() {
        final CompletableFuture<List<SearchResult>> future = this.future;
        final int page = this.page;
        final int pageSize = this.pageSize;
        final long playlistId = this.playlistId;
        final String titleFilter = this.titleFilter;
        final String genreFilter = this.genreFilter;
        final long sessionId = this.sessionId;
        final String sortOrder = this.sortOrder;
        final boolean includeHidden = this.includeHidden;
        final boolean exactMatch = this.exactMatch;
        final ArrayList<Long> pendingSources = this.pendingSources;
        final long searchId = this.searchId;
        final String cacheKey = this.cacheKey;
        final String searchKey = this.searchKey;
        TextNormalizer owner = this.owner;
        // Marks the running thread with this search id for the whole run; the finally block
        // removes it so the mark does not stay on a pooled thread.
        owner.currentSearchId.set(searchId);
        try {
            if (!owner.isCurrentSearch(searchId)) {
                future.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }

            // Number of results to skip before collecting. For example, page 2 with pageSize 20
            // skips the first 40 results.
            int offset = page * pageSize;
            ArrayList<SearchResult> allResults = new ArrayList<>();
            ArrayList<SearchResultIterator> iterators = new ArrayList<>(pendingSources.size());
            // Le cache n'est utilisé que si aucune source n'a de filtre d'identifiants
            boolean allSourcesPartial = true;

            for (Long playlistIdCandidate : pendingSources) {
                // Null and non-positive ids get no iterator, so they add nothing to the results.
                if (playlistIdCandidate == null || playlistIdCandidate <= 0) {
                    continue;
                }

                HashSet<String> stringIds = owner.findStringIds(playlistId, playlistIdCandidate);
                // A non-null id set means the source is filtered, and that disables both the cache
                // read and the cache write below.
                if (stringIds != null) {
                    allSourcesPartial = false;
                }
                iterators.add(new SearchResultIterator(owner, playlistIdCandidate, stringIds,
                        searchId, playlistId, titleFilter, genreFilter, pageSize, sessionId,
                        sortOrder, includeHidden, exactMatch));
            }

            HashMap<String, List<SearchResult>> cache = owner.cache;
            if (allSourcesPartial) {
                List<SearchResult> cached = cache.get(cacheKey);
                // On a hit, the cached list is returned and published without advancing any
                // iterator.
                if (cached != null) {
                    future.complete(cached);
                    owner.publishResults(searchId, cached, page, pageSize, includeHidden);
                    return;
                }
            }

            int remaining = pageSize;
            boolean hasMore = true;
            // Each pass takes at most one result from each iterator, so sources interleave. With 3
            // iterators and offset 4, the first pass skips 3 results, and the second pass skips 1
            // and then collects from the other two. The loop ends when the page is full, the
            // search is superseded, or a whole pass yields no result.
            while ((offset > 0 || remaining > 0) && hasMore && owner.isCurrentSearch(searchId)) {
                hasMore = false;
                for (SearchResultIterator iterator : iterators) {
                    if (!owner.isCurrentSearch(searchId) || remaining <= 0) {
                        break;
                    }

                    SearchResult result = iterator.next();
                    // A null result adds nothing; hasMore is set only by real results, so a pass
                    // where every iterator returns null ends the loop.
                    if (result == null) {
                        continue;
                    }
                    hasMore = true;
                    if (offset > 0) {
                        offset--;
                    } else {
                        allResults.add(result);
                        remaining--;
                        if (remaining <= 0) {
                            break;
                        }
                    }
                }
            }

            // Checked again after collecting, because a newer search may have started during the
            // loop; publishing then would show stale results.
            if (!owner.isCurrentSearch(searchId)) {
                future.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }

            List<SearchResult> merged = TextNormalizer.mergeResults(allResults, searchKey, sortOrder);

            // Only cacheable, still-current results are stored, so a later identical request can
            // be answered from the cache.
            if (allSourcesPartial && owner.isCurrentSearch(searchId)) {
                cache.put(cacheKey, merged);
            }

            future.complete(merged);
            owner.publishResults(searchId, merged, page, pageSize, includeHidden);

        } catch (Exception e) {
            // Cancellation is expected when searches replace each other, so only other exceptions
            // are logged.
            if (!(e instanceof CancellationException)) {
                Log.e("SearchOptimizer", "Erreur lors de la recherche multi-playlist", e);
            }
            // The future may already be complete, for example when publishResults throws after
            // complete, so it is only failed if still pending.
            if (!future.isDone()) {
                future.completeExceptionally(e);
            }
            // Failures are reported to the listener only for the search that is still current.
            if (owner.listener != null && owner.isCurrentSearch(searchId)) {
                owner.handler.post(new c_2(owner, searchId, e));
            }
        } finally {
            owner.currentSearchId.remove();
        }
    }
}
