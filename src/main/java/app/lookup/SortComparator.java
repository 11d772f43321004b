/*
 * Comparator whose order depends on how it was built. With a rank map, mode 0 sorts Long group
 * ids, and modes other than 0 and 1 sort GroupEntity objects, by rank and then id. Mode 1 sorts
 * series newest first by a date that ContentMatcher derives using the map. With a reference time
 * instead, FilmWithIndex and SerieWithIndex search hits are ordered by score, then by how close
 * addedAt is to that time, then by title.
 */
package app.lookup;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;
import java.util.HashMap;

public final class SortComparator implements Comparator {

    public final int mode;

    /**
     * Maps a group id to its rank; lower ranks sort first, and ids absent from it rank as
     * Integer.MAX_VALUE.
     */
    public final HashMap rankMap;

    public SortComparator(HashMap rankMap, int mode) {
        this.mode = mode;
        this.rankMap = rankMap;
        this.referenceTime = -1L;
    }

    /**
     * Order of local search results (FilmWithIndex for mode 2, SerieWithIndex for mode 1): best
     * score first, then the entry added closest to referenceTime, then by title.
     */
    public SortComparator(long referenceTime, int mode) {
        this.mode = mode;
        this.rankMap = null;
        this.referenceTime = referenceTime;
    }

    /** Reference time of the search order; -1 for the rank orders. */
    public final long referenceTime;

    private int compareScored(Object o1, Object o2) {
        // Each operand is checked separately, so a film and a series can be compared with each
        // other.
        int score1 = o1 instanceof FilmWithIndex ? ((FilmWithIndex) o1).index : ((SerieWithIndex) o1).index;
        int score2 = o2 instanceof FilmWithIndex ? ((FilmWithIndex) o2).index : ((SerieWithIndex) o2).index;
        // A higher index sorts first; for example, scores 5 and 3 give a negative result, placing
        // the first object ahead.
        if (score1 != score2) return Integer.compare(score2, score1);
        long added1 = o1 instanceof FilmWithIndex ? ((FilmWithIndex) o1).film.addedAt : ((SerieWithIndex) o1).serie.addedAt;
        long added2 = o2 instanceof FilmWithIndex ? ((FilmWithIndex) o2).film.addedAt : ((SerieWithIndex) o2).serie.addedAt;
        // Ties go to the entry whose addedAt is closer to referenceTime in either direction: with
        // referenceTime 1000, addedAt 900 (distance 100) comes before 1200 (distance 200).
        int recency = Long.compare(Math.abs(referenceTime - added1), Math.abs(referenceTime - added2));
        if (recency != 0) return recency;
        String title1 = o1 instanceof FilmWithIndex ? ((FilmWithIndex) o1).film.title : ((SerieWithIndex) o1).serie.title;
        String title2 = o2 instanceof FilmWithIndex ? ((FilmWithIndex) o2).film.title : ((SerieWithIndex) o2).serie.title;
        // Null titles compare as empty strings, and letter case is ignored.
        return String.CASE_INSENSITIVE_ORDER.compare(title1 == null ? "" : title1, title2 == null ? "" : title2);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The scored order applies only when there is no rank map, and the type of o1 selects it
        // before the mode switch is reached.
        if (rankMap == null && (o1 instanceof FilmWithIndex || o1 instanceof SerieWithIndex)) {
            return compareScored(o1, o2);
        }
        HashMap orderRankMap = rankMap;
        switch (mode) {
            case 0:
                {
                    Long groupId1 = (Long) o1;
                    Long groupId2 = (Long) o2;

                    // Example with ranks {10: 0, 3: 1}: ids 3, 10, 42 and null sort as 10, 3, 42,
                    // null, since 42 and null both get rank Integer.MAX_VALUE and a null id then
                    // compares as Long.MAX_VALUE.
                    int rank1 = groupId1 != null ?
                            (Integer) orderRankMap.getOrDefault(groupId1, Integer.MAX_VALUE)
                            : Integer.MAX_VALUE;

                    int rank2 = groupId2 != null ?
                            (Integer) orderRankMap.getOrDefault(groupId2, Integer.MAX_VALUE)
                            : Integer.MAX_VALUE;

                    if (rank1 != rank2) {
                        return Integer.compare(
                                rank1,
                                rank2
                        );
                    }

                    return Long.compare(
                            groupId1 != null ?
                                    groupId1
                                    : Long.MAX_VALUE,
                            groupId2 != null ?
                                    groupId2
                                    : Long.MAX_VALUE
                    );
                }
            case 1:
                {
                    SerieEntity series1 = (SerieEntity) o1;
                    SerieEntity series2 = (SerieEntity) o2;

                    // The map is passed through to ContentMatcher.parseDateToMillis, which gives
                    // the value compared for each series.
                    long date1 =
                            ContentMatcher.parseDateToMillis(
                                    series1,
                                    orderRankMap
                            );

                    long date2 =
                            ContentMatcher.parseDateToMillis(
                                    series2,
                                    orderRankMap
                            );
                    // Newest first
                    return Long.compare(
                            date2,
                            date1
                    );
                }
            case 2:
                {
                    GroupEntity group1 = (GroupEntity) o1;
                    GroupEntity group2 = (GroupEntity) o2;
                    int defaultFlags =
                            UpdateService.DEFAULT_FLAGS;

                    // Same rule as mode 0 but on GroupEntity ids: unranked groups go last, and
                    // ties fall back to ascending id.
                    int rank1 =
                            (Integer) orderRankMap.getOrDefault(
                                    group1.getId(),
                                    Integer.MAX_VALUE
                            );

                    int rank2 =
                            (Integer) orderRankMap.getOrDefault(
                                    group2.getId(),
                                    Integer.MAX_VALUE
                            );

                    int result = Integer.compare(
                            rank1,
                            rank2
                    );

                    return result == 0 ?
                            Long.compare(
                                    group1.getId(),
                                    group2.getId()
                            )
                            : result;
                }
            default:
                {
                    // Every mode other than 0, 1 and 2 uses the same ordering as mode 2.
                    GroupEntity group1 = (GroupEntity) o1;
                    GroupEntity group2 = (GroupEntity) o2;

                    int rank1 =
                            (Integer) orderRankMap.getOrDefault(
                                    group1.getId(),
                                    Integer.MAX_VALUE
                            );

                    int rank2 =
                            (Integer) orderRankMap.getOrDefault(
                                    group2.getId(),
                                    Integer.MAX_VALUE
                            );

                    int result = Integer.compare(
                            rank1,
                            rank2
                    );

                    return result == 0 ?
                            Long.compare(
                                    group1.getId(),
                                    group2.getId()
                            )
                            : result;
                }
        }
    }
}
