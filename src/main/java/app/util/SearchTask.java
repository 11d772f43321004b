/*
 * Runs one search request as a Runnable and delivers the outcome through a CompletableFuture.
 * run() marks the current request on the optimizer and stops with a CancellationException if the
 * request is no longer active. It then reads the visible groups and answers from resultCache when
 * no group is hidden and a list is already stored under cacheKey. Otherwise it dispatches on
 * searchType to the matching optimizer search and checks again that the request is active. It then
 * caches the result when allowed, completes the future and reports through onResultsDelivered.
 * Failures complete the future exceptionally.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class SearchTask implements Runnable {
    public final TextNormalizer optimizer;
    public final long requestId;
    public final CompletableFuture future;
    public final long minId;
    public final long maxId;
    public final String searchType;
    public final String cacheKey;
    public final int offset;
    public final int limit;
    public final boolean fastAll;
    public final String query;
    public final String filter;
    public final boolean extended;

    public SearchTask(TextNormalizer optimizer, long requestId, CompletableFuture future,
                      long minId, long maxId, String searchType, String cacheKey,
                      int offset, int limit, boolean fastAll,
                      String query, long ignored, String filter, boolean extended) {
        this.optimizer = optimizer;
        this.requestId = requestId;
        this.future = future;
        this.minId = minId;
        this.maxId = maxId;
        this.searchType = searchType;
        this.cacheKey = cacheKey;
        this.offset = offset;
        this.limit = limit;
        this.fastAll = fastAll;
        this.query = query;
        this.filter = filter;
        this.extended = extended;
    }

    @Override
    public void run() {
        // currentRequestId is set before any other work and cleared in finally, so it is removed
        // on every exit path, including early returns and exceptions.
        optimizer.currentRequestId.set(requestId);
        try {
            if (!optimizer.isRequestActive(requestId)) {
                future.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }
            HashSet allowedGroups = optimizer.getVisibleGroups(minId, maxId);
            optimizer.prepareSearch(minId, maxId, searchType);

            // A null group set means no group is hidden. Only then is the result the same for
            // every caller using this cacheKey, so only then is the cache read or written.
            boolean useCache = (allowedGroups == null);

            // Tenter le cache si autorisé
            if (useCache) {
                List cached = (List) optimizer.resultCache.get(cacheKey);
                if (cached != null) {
                    future.complete(cached);
                    // A cache hit still calls onResultsDelivered after completing the future, so
                    // listeners see the same sequence as for a fresh search.
                    optimizer.onResultsDelivered(requestId, cached, offset, limit, fastAll);
                    return;
                }
            }

            if (allowedGroups == null) {
                Log.d("SearchOptimizer", "Visibilite groupes: all");
            } else {
                Log.d("SearchOptimizer", "Visibilite groupes: " + allowedGroups.size());
            }
            if (fastAll) {
                // Recherche rapide page 0 : films + séries uniquement
                Log.d("SearchOptimizer", "Recherche rapide all (page 0): films + series");
            }

            List results;
            // Each type accepts either a French or an English label. A null searchType makes the
            // switch throw a NullPointerException, which the catch below turns into an exceptional
            // completion.
            switch (searchType) {
                case "tout":
                case "all":
                    Log.d("SearchOptimizer", "Recherche progressive (tous types)");
                    results = fastAll
                            ? optimizer.searchAllFast(minId, maxId, query, offset, limit,
                            filter, allowedGroups, extended)
                            : optimizer.searchAll(minId, maxId, query, offset, limit,
                            filter, allowedGroups, extended);
                    break;
                case "films":
                case "movies":
                    Log.d("SearchOptimizer", "Recherche de films uniquement");
                    results = optimizer.searchMovies(minId, maxId, query, offset, limit,
                            filter, allowedGroups, extended);
                    break;
                case "séries":
                case "series":
                    results = optimizer.searchSeries(minId, maxId, query, offset, limit,
                            filter, allowedGroups);
                    break;
                case "chaînes tv":
                case "channels":
                    results = optimizer.searchChannels(minId, maxId, query, offset, limit, allowedGroups);
                    break;
                case "programmes tv":
                case "programs":
                    Log.d("SearchOptimizer", "Recherche de programmes uniquement");
                    results = optimizer.searchPrograms(minId, maxId, query, offset, limit, filter, allowedGroups);
                    break;
                default:
                    results = optimizer.searchAll(minId, maxId, query, offset, limit, filter, allowedGroups, extended);
                    break;
            }

            // The request may have been cancelled while the search ran; its results are then
            // neither cached nor delivered.
            if (!optimizer.isRequestActive(requestId)) {
                future.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }

            // A null result becomes an empty list, so the future never completes with null and an
            // empty result is cached like any other.
            if (results == null) {
                results = new ArrayList<>();
            }

            // Mettre en cache uniquement si le résultat ne dépend pas de groupes cachés
            if (useCache && optimizer.isRequestActive(requestId)) {
                optimizer.resultCache.put(cacheKey, results);
            }

            future.complete(results);

            optimizer.onResultsDelivered(requestId, results, offset, limit, fastAll);

        } catch (Exception e) {
            if (!(e instanceof CancellationException)) {
                Log.e("SearchOptimizer", "Erreur lors de la recherche", e);
            }
            // The future may already be done, for example when onResultsDelivered threw after
            // complete; it then keeps its earlier outcome.
            if (!future.isDone()) {
                future.completeExceptionally(e);
            }
            // The error callback is posted to the main handler only when a listener is set and the
            // request is still active, so cancelled searches fail without a callback.
            if (optimizer.listener != null && optimizer.isRequestActive(requestId)) {
                optimizer.mainHandler.post(new androidx.media3.exoplayer.audio.c_2(optimizer, requestId, e));
            }
        } finally {
            optimizer.currentRequestId.remove();
        }
    }
}
