package app.ui;

public final class SearchResult {
        public String id;
        public String title;
        public String subtitle;
        public String type;
        public String url;
        public String imageUrl;
        public long lastUpdated;
        public long cacheKey;
        public Object payload;

        /**
         * -1 marks lastUpdated and cacheKey as unset. The int constructor leaves both at 0, so
         * results from the two constructors never compare equal, even with the same id and type.
         */
        public SearchResult() {
            lastUpdated = -1L;
            cacheKey = -1L;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            SearchResult other = (SearchResult) obj;

            // Equality looks only at cacheKey, id and type; title, url and payload are ignored.
            if (cacheKey != other.cacheKey) return false;
            if (id != null ? !id.equals(other.id) : other.id != null) return false;
            return type != null ? type.equals(other.type) : other.type == null;
        }

        @Override
        public final int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            // Folds the 64-bit key into the hash the same way Long.hashCode does, which keeps
            // hashCode consistent with equals.
            result = 31 * result + (int) (cacheKey ^ (cacheKey >>> 32));
            return result;
        }

        @Override
        public final String toString() {
            return "SearchResult{id='" + this.id + "', title='" + this.title + "', type='" + this.type + "'}";
        }

        // Laisse lastUpdated et cacheKey à 0.
        public SearchResult(int i) {
        }

        /** The entity behind the result (film, series, channel, programme or person). */
        public Object data;
        /** Rating text, e.g. "6.8"; null when there is none. */
        public String rating;
        /** Programme start and end (epoch ms); -1 when the result has no schedule. */
        public long startTime;
        public long endTime;
    }
