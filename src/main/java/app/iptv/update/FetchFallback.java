/*
 * Supplies fallback values through one Function type, with the kind choosing the case. Kinds 0 and
 * 1 ignore their argument. The other kinds treat the argument as the failure cause, write a
 * warning under the ContentMoreInfo tag and return an empty value of the shape the caller expects.
 */
package app.iptv.update;

import android.util.Log;

import app.details.CastAndCrew;
import app.details.Rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;

/**
 * Kinds 0 and 1 create an empty list for a key; the other kinds log a failed
 * "more info" fetch and return an empty result in its place.
 */
public final class FetchFallback implements Function {
    public final int kind;
    public FetchFallback(int kind) {
        this.kind = kind;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            // A new mutable list on each call, so separate keys never share one list.
            case 0: {
                return new ArrayList<>();
            }
            case 1: {
                return new ArrayList<>();
            }
            case 2: {
                Throwable cause = (Throwable) value;
                Log.w("ContentMoreInfo", "Library matches fetch failed", cause);
                // Collections.emptyList is immutable, so callers cannot add to this fallback.
                return Collections.emptyList();
            }
            case 3: {
                Throwable cause = (Throwable) value;
                Log.w("ContentMoreInfo", "Vote stats fetch failed", cause);
                // Both rating parts are null rather than zero, so no score is implied.
                return new Rating(null, null);
            }
            case 4: {
                Throwable cause = (Throwable) value;
                Log.w("ContentMoreInfo", "Credits fetch failed", cause);
                return new CastAndCrew(Collections.emptyList(), Collections.emptyList());
            }
            case 5: {
                Throwable cause = (Throwable) value;
                Log.w("ContentMoreInfo", "Recommendations fetch failed", cause);
                return Collections.emptyList();
            }
            // Any kind above 5 lands here and is logged as a similar-titles failure.
            default: {
                Throwable cause = (Throwable) value;
                Log.w("ContentMoreInfo", "Similar fetch failed", cause);
                return Collections.emptyList();
            }
        }
    }
}
