/*
 * Comparator with two modes. Kind 0 hands both items and the extra map to
 * FilmsActivity.compareByTimestamp. Any other kind orders FilmEntity search results, reading owner
 * as the keyword and extra as the category. Ties fall through match score, position, normalized
 * title and finally id.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

import app.util.TextNormalizer;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

public final class FilmSortComparator2 implements Comparator {

    public final int kind;
    public final Object owner;
    public final Serializable extra;

    public FilmSortComparator2(Object owner, Serializable extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                return FilmsActivity.compareByTimestamp(first, second, false, (HashMap) this.extra);
            }
            default: {
                FilmEntity leftFilm = (FilmEntity) first;
                FilmEntity rightFilm = (FilmEntity) second;
                String keyword = (String) this.owner;
                String category = (String) this.extra;
                int leftPriority = TextNormalizer.matchScore(leftFilm, keyword, category);
                int rightPriority = TextNormalizer.matchScore(rightFilm, keyword, category);
                // The arguments are swapped so higher scores sort first: scores 3 and 5 give
                // compare(5, 3) = 1, which places the right film ahead.
                int priorityCompare = Integer.compare(rightPriority, leftPriority);
                if (priorityCompare != 0) {
                    return priorityCompare;
                }
                // A null film counts as position 0, and below as an empty title and id; larger
                // positions sort first.
                long leftPosition = leftFilm != null ? leftFilm.position : 0L;
                long rightPosition = rightFilm != null ? rightFilm.position : 0L;
                int positionCompare = Long.compare(rightPosition, leftPosition);
                if (positionCompare != 0) {
                    return positionCompare;
                }
                int titleCompare = TextNormalizer.normalize(leftFilm != null ? leftFilm.title : "")
                        .compareTo(TextNormalizer.normalize(rightFilm != null ? rightFilm.title : ""));
                if (titleCompare != 0) {
                    return titleCompare;
                }
                // Ids compare as strings, so 10 sorts before 9. This last key decides the order
                // when score, position and title all match.
                String leftId = leftFilm != null ? String.valueOf(leftFilm.localId) : "";
                String rightId = rightFilm != null ? String.valueOf(rightFilm.localId) : "";
                return leftId.compareTo(rightId);
            }
        }
    }
}
