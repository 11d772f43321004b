/*
 * Orders values for sorting, with the constant type choosing both which fields are compared and
 * which class each element is cast to. Several branches compare a primary key and then break ties
 * on an id, so in those branches elements with different ids never compare equal. The channel
 * branches also push unranked entries, marked Integer.MAX_VALUE, behind ranked ones. Numeric keys
 * go through Integer.compare and Long.compare, so large or negative values cannot overflow into
 * the wrong sign. Elements of another class than the chosen branch expects fail with a
 * ClassCastException at compare time.
 */
package androidx.media3.datasource.cache;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.lookup.ContentMatcher;
import app.lookup.DeviceRecord;
import app.lookup.EpgMatchRepository;
import app.lookup.FilmItem;
import app.lookup.ParcelableCacheEntry;
import app.lookup.SerieItem;

import app.ui.ChannelEntry;
import app.ui.ChannelGroupItem;
import app.ui.TextRecord;

import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared Comparator where type selects both the ordering and the element class expected. Any type
 * not listed below uses the descending episode order in the default branch.
 */
public final class MultiComparator implements Comparator {
    /**
     * Fixed at construction, so one instance always applies a single ordering and can be reused
     * across sorts.
     */
    public final int type;

    public MultiComparator(int i) {
        this.type = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int compare;
        String str;
        String str2;
        int i;
        // Descending orders are made by passing obj2 first, which flips the sign of the result.
        switch (this.type) {
            // Types 0-9 (media3 cache span / HLS attribute / slow-motion segment and Firestore
            // document, key, index, filter, task and value orderings) call library-internal
            // comparisons and no project code builds them: dropped.
            case 10:
                // Plain natural ordering.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 11:
                // Newest first
                return Long.compare(((ParcelableCacheEntry) obj2).timestampMs, ((ParcelableCacheEntry) obj).timestampMs);
            case 12:
                // Longest first
                return Integer.compare(((String) obj2).length(), ((String) obj).length());
            case 13:
                // Case-sensitive lexicographic order by UTF-16 code unit, so "Zeta" sorts before
                // "alpha".
                return ((String) obj).compareTo((String) obj2);
            case 14:
                DeviceRecord deviceRecord = (DeviceRecord) obj;
                DeviceRecord deviceRecord2 = (DeviceRecord) obj2;
                Comparator<DeviceRecord> comparator = EpgMatchRepository.CANDIDATE_ORDER;
                // The arguments are swapped, giving the reverse of
                // EpgMatchRepository.CANDIDATE_ORDER.
                return comparator.compare(deviceRecord2, deviceRecord);
            case 15:
                SerieItem serieItem = (SerieItem) obj;
                SerieItem serieItem2 = (SerieItem) obj2;
                int i2 = serieItem.index;
                int i3 = serieItem2.index;
                // Higher index first, so indexes 2 and 5 put the 5 first; equal indexes fall back
                // to the series display names compared ignoring case.
                return i2 != i3 ? Integer.compare(i3, i2) : ContentMatcher.serieDisplayName(serieItem.serie).compareToIgnoreCase(ContentMatcher.serieDisplayName(serieItem2.serie));
            case 16:
                FilmItem filmItem = (FilmItem) obj;
                FilmItem filmItem2 = (FilmItem) obj2;
                int i4 = filmItem.index;
                int i5 = filmItem2.index;
                // Same rule for films, with the title passed through ContentMatcher.trimOrEmpty as
                // the tie-break.
                return i4 != i5 ? Integer.compare(i5, i4) : ContentMatcher.trimOrEmpty(filmItem.film.title).compareToIgnoreCase(ContentMatcher.trimOrEmpty(filmItem2.film.title));
            case 17:
                // Same longest-first order as type 12.
                return Integer.compare(((String) obj2).length(), ((String) obj).length());
            case 18:
                // Unranked entries (Integer.MAX_VALUE) sort last
                ChannelEntry channelEntry = (ChannelEntry) obj;
                ChannelEntry channelEntry2 = (ChannelEntry) obj2;
                // Example: ranks 3 and Integer.MAX_VALUE return -1, putting the ranked entry
                // first; ranks 3 and 7 return Integer.compare(3, 7) = -1; two MAX_VALUE ranks fall
                // to id order.
                int i6 = channelEntry.primaryRank;
                int i7 = channelEntry2.primaryRank;
                // The equality check must come first: without it, two unranked entries would reach
                // the MAX_VALUE branch and return 1 in both directions, breaking the comparator
                // contract.
                if (i6 == i7) {
                    compare = Integer.compare(channelEntry.id, channelEntry2.id);
                } else if (i6 == Integer.MAX_VALUE) {
                    compare = 1;
                } else if (i7 == Integer.MAX_VALUE) {
                    compare = -1;
                } else {
                    i = Integer.compare(i6, i7);
                    return i;
                }
                return compare;
            case 19:
                ChannelEntry channelEntry3 = (ChannelEntry) obj;
                ChannelEntry channelEntry4 = (ChannelEntry) obj2;
                // Types 19, 20 and 21 apply the type-18 rule to secondaryRank instead of
                // primaryRank, with the same unranked-last handling and id tie-break.
                int i8 = channelEntry3.secondaryRank;
                int i9 = channelEntry4.secondaryRank;
                if (i8 == i9) {
                    compare = Integer.compare(channelEntry3.id, channelEntry4.id);
                } else if (i8 == Integer.MAX_VALUE) {
                    compare = 1;
                } else if (i9 == Integer.MAX_VALUE) {
                    compare = -1;
                } else {
                    i = Integer.compare(i8, i9);
                    return i;
                }
                return compare;
            case 20:
                ChannelEntry channelEntry5 = (ChannelEntry) obj;
                ChannelEntry channelEntry6 = (ChannelEntry) obj2;
                int i10 = channelEntry5.secondaryRank;
                int i11 = channelEntry6.secondaryRank;
                if (i10 == i11) {
                    compare = Integer.compare(channelEntry5.id, channelEntry6.id);
                } else if (i10 == Integer.MAX_VALUE) {
                    compare = 1;
                } else if (i11 == Integer.MAX_VALUE) {
                    compare = -1;
                } else {
                    i = Integer.compare(i10, i11);
                    return i;
                }
                return compare;
            case 21:
                ChannelEntry channelEntry7 = (ChannelEntry) obj;
                ChannelEntry channelEntry8 = (ChannelEntry) obj2;
                int i12 = channelEntry7.secondaryRank;
                int i13 = channelEntry8.secondaryRank;
                if (i12 == i13) {
                    compare = Integer.compare(channelEntry7.id, channelEntry8.id);
                } else if (i12 == Integer.MAX_VALUE) {
                    compare = 1;
                } else if (i13 == Integer.MAX_VALUE) {
                    compare = -1;
                } else {
                    i = Integer.compare(i12, i13);
                    return i;
                }
                return compare;
            case 22:
                TextRecord textRecord = (TextRecord) obj;
                TextRecord textRecord2 = (TextRecord) obj2;
                int i20 = EpgSourcesAdvancedActivity.DEFAULT_INDEX;
                // The name is used when hasText accepts it, otherwise the label, so a record
                // without a name still sorts by its label.
                if (EpgSourcesAdvancedActivity.hasText(textRecord.name)) {
                    str = textRecord.name;
                } else {
                    str = textRecord.label;
                }
                if (EpgSourcesAdvancedActivity.hasText(textRecord2.name)) {
                    str2 = textRecord2.name;
                } else {
                    str2 = textRecord2.label;
                }
                // Lower-casing with Locale.ROOT keeps the order independent of the device
                // language, so a Turkish locale, for example, does not turn "I" into a dotless i.
                return str.toLowerCase(Locale.ROOT).compareTo(str2.toLowerCase(Locale.ROOT));
            case 23:
                ChannelGroupItem channelGroupItem = (ChannelGroupItem) obj;
                ChannelGroupItem channelGroupItem2 = (ChannelGroupItem) obj2;
                int i14 = channelGroupItem.order;
                int i15 = channelGroupItem2.order;
                // Ascending order with ascending id as the tie-break, so equal orders with ids 8
                // and 4 put id 4 first.
                return i14 != i15 ? Integer.compare(i14, i15) : Long.compare(channelGroupItem.id, channelGroupItem2.id);
            case 24:
                ChannelGroupItem channelGroupItem3 = (ChannelGroupItem) obj;
                ChannelGroupItem channelGroupItem4 = (ChannelGroupItem) obj2;
                int i16 = channelGroupItem3.rank;
                int i17 = channelGroupItem4.rank;
                // Same pattern as type 23, applied to rank instead of order.
                return i16 != i17 ? Integer.compare(i16, i17) : Long.compare(channelGroupItem3.id, channelGroupItem4.id);
            case 25:
                // Ascending episode number; types 25 and 26 return the same result.
                return Integer.compare(((EpisodeEntity) obj).episodeNum, ((EpisodeEntity) obj2).episodeNum);
            case 26:
                EpisodeEntity episodeEntity3 = (EpisodeEntity) obj;
                EpisodeEntity episodeEntity4 = (EpisodeEntity) obj2;
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                return Integer.compare(episodeEntity3.episodeNum, episodeEntity4.episodeNum);
            case 27:
                int i18 = UpdateService.DEFAULT_FLAGS;
                // Ascending getOrder(), and for equal orders ascending getId(), so groups sharing
                // a position still get a fixed order.
                int compare2 = Integer.compare(((GroupEntity) obj).getOrder(), ((GroupEntity) obj2).getOrder());
                if (compare2 == 0) {
                    compare2 = Long.compare(((GroupEntity) obj).getId(), ((GroupEntity) obj2).getId());
                }
                return compare2;
            case 28:
                int i19 = UpdateService.DEFAULT_FLAGS;
                // Ascending playlist id, with no further tie-break.
                return Long.compare(((PlaylistEntity) obj).getPlaylistId(), ((PlaylistEntity) obj2).getPlaylistId());
            default:
                EpisodeEntity episodeEntity = (EpisodeEntity) obj;
                EpisodeEntity episodeEntity2 = (EpisodeEntity) obj2;
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                // Descending, so episode 12 sorts before episode 3: the reverse of types 25 and
                // 26.
                return Integer.compare(episodeEntity2.episodeNum, episodeEntity.episodeNum);
        }
    }
}
