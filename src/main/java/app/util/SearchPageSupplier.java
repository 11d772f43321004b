/*
 * Runs one search page on a worker thread for the engine. get() tags the thread with the request
 * id while engine.searchPage runs and clears it afterwards, so any check of currentRequestId
 * during that search knows which request it belongs to.
 */
package app.util;

import app.ui.SearchResult;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Worker side of TextNormalizer.searchSectionPage / searchEpgPage; empty once superseded. */
public final class SearchPageSupplier implements Supplier<List<SearchResult>> {
    public final TextNormalizer engine;
    public final long requestId;
    public final long userId;
    public final List<Long> playlistIds;
    public final String query;
    public final String type;
    public final int page;
    public final int pageSize;
    public final String field;

    public SearchPageSupplier(TextNormalizer engine, long requestId, long userId, List<Long> playlistIds, String query,
                              String type, int page, int pageSize, String field) {
        this.engine = engine;
        this.requestId = requestId;
        this.userId = userId;
        this.playlistIds = playlistIds;
        this.query = query;
        this.type = type;
        this.page = page;
        this.pageSize = pageSize;
        this.field = field;
    }

    @Override
    public List<SearchResult> get() {
        engine.currentRequestId.set(requestId);
        try {
            return engine.searchPage(userId, playlistIds, query, type, page, pageSize, field);
        } finally {
            // Removed in finally because the pool's threads are reused; otherwise the id would
            // stay on the thread for its next task, even when the search throws.
            engine.currentRequestId.remove();
        }
    }
}
