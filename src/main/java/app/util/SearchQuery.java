/*
 * Immutable record of a search hit with its kind and timestamp. A null title, subtitle or
 * description becomes an empty string, so readers need no null checks.
 */
package app.util;

import app.ui.SearchResult;

public final class SearchQuery {
        public final SearchResult item;
        public final int kind;
        public final long timestamp;
        public final String title;
        public final String subtitle;
        public final String description;

        public SearchQuery(SearchResult item, int kind, long timestamp, String title, String subtitle, String description) {
            this.item = item;
            this.kind = kind;
            this.timestamp = timestamp;
            this.title = title == null ? "" : title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.description = description == null ? "" : description;
        }
    }
