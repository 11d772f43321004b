/*
 * Predicate whose test is fixed by type: 0 checks a header map entry's key, 1 checks that a string
 * is non-null, and any other value checks for an allowed content type.
 */
package androidx.media3.datasource;

import java.util.Map;

import functions.Predicate;

public final class HeaderFilterPredicate implements Predicate {
    public final int type;

    public HeaderFilterPredicate(int i) {
        this.type = i;
    }

    @Override // functions.Predicate
    public final boolean apply(Object obj) {
        switch (this.type) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.hasNonNullKey((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.isNonNull((String) obj);
            default:
                return HttpDataSource.isAllowedContentType((String) obj);
        }
    }
}
