/*
 * Streams search results one at a time, fetching them page by page from a TextNormalizer. next()
 * serves items from the current page, and once that page is used up it asks the normalizer for the
 * next one using the stored type, query, page size, filter and group set. An empty or null page
 * ends iteration for good. An inactive request stops only the current call.
 */
package app.util;

import app.ui.SearchResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class SearchResultIterator {
        public final TextNormalizer optimizer;
        public final long sourceId;
        public final long targetId;
        public final String query;
        public final String type;
        public final int limit;
        public final String filter;
        public final boolean fastAll;
        public final boolean extended;
        public final HashSet groupIds;
        public int page;
        public int index;
        public List current;
        public boolean exhausted;
        public final long requestId;

        /**
         * The String argument named fastAll is stored in filter, and the boolean filter2 is stored
         * in fastAll.
         */
        public SearchResultIterator(TextNormalizer optimizer, long requestId, HashSet groupIds, long sourceId, long targetId, String query, String type, int limit, long filter, String fastAll, boolean filter2, boolean extended) {
            this.optimizer = optimizer;
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.query = query;
            this.type = type;
            this.limit = limit;
            this.filter = fastAll;
            this.fastAll = filter2;
            this.extended = extended;
            this.page = 0;
            this.index = 0;
            this.current = java.util.Collections.emptyList();
            this.exhausted = false;
            this.requestId = requestId;
            this.groupIds = groupIds;
        }

        public SearchResult next() {
            if (exhausted) {
                return null;
            }
            // Charger la page suivante tant que la page courante est consommée
            while (index >= current.size()) {
                // Returning here does not set exhausted, so a later call checks again and may
                // resume fetching from the same page.
                if (!optimizer.isRequestActive(sourceId)) return null;
                int currentPage = page;
                // A null type becomes the empty string, which falls into the default branch and
                // searches all types.
                String kind = type == null ? "" : type;
                optimizer.prepareSearch(targetId, requestId, kind);
                List results;
                final int pageSize = limit;
                final HashSet groups = groupIds;
                final boolean extendedSearch = extended;
                switch (kind) {
                    case "films":
                    case "movies":
                        results = optimizer.searchMovies(targetId, requestId, query, currentPage, pageSize, filter, groups, extendedSearch);
                        break;
                    case "all":
                    case "tout":
                        // The fast variant serves only page 0; later pages always come from the
                        // full searchAll.
                        results = fastAll && currentPage == 0 ? optimizer.searchAllFast(targetId, requestId, query, currentPage, pageSize, filter, groups, extendedSearch) : optimizer.searchAll(targetId, requestId, query, currentPage, pageSize, filter, groups, extendedSearch);
                        break;
                    case "channels":
                    case "chaînes tv":
                        results = optimizer.searchChannels(targetId, requestId, query, currentPage, pageSize, groups);
                        break;
                    case "programs":
                    case "programmes tv":
                        results = optimizer.searchPrograms(targetId, requestId, query, currentPage, pageSize, filter, groups);
                        break;
                    case "series":
                    case "séries":
                        results = optimizer.searchSeries(targetId, requestId, query, currentPage, pageSize, filter, groups);
                        break;
                    default:
                        results = optimizer.searchAll(targetId, requestId, query, currentPage, pageSize, filter, groups, extendedSearch);
                        break;
                }
                // page advances before the result is checked. Example: with limit 20 and a full
                // first page, the 21st call fetches page 1. If that page comes back empty, that
                // call and every later one return null.
                page++;
                index = 0;
                // A null result is treated as an empty page, so it also ends the iteration.
                current = results == null ? java.util.Collections.emptyList() : results;
                if (current.isEmpty()) {
                    exhausted = true;
                    return null;
                }
            }
            return (SearchResult) current.get(index++);
        }
    }
