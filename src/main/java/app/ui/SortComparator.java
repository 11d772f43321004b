/*
 * Casts each argument to the entity type of its kind, so a sorted list must hold only that type or
 * a ClassCastException is thrown.
 */
package app.ui;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;

import java.util.Comparator;

/**
 * Order of the player's related lists. Kind 0: episodes by season then episode number. Kind 1:
 * films newest first (date added), then by title.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0: {
                EpisodeEntity e1 = (EpisodeEntity) a;
                EpisodeEntity e2 = (EpisodeEntity) b;
                int bySeason = Integer.compare(e1.season, e2.season);
                // Example: season 1 episode 10 comes before season 2 episode 1, since the season
                // decides first.
                return bySeason != 0 ? bySeason : Integer.compare(e1.episodeNum, e2.episodeNum);
            }
            default: {
                FilmEntity f1 = (FilmEntity) a;
                FilmEntity f2 = (FilmEntity) b;
                // The arguments are swapped to sort descending: a film added at 200 comes before
                // one added at 100.
                int byDate = Long.compare(f2.addedAt, f1.addedAt);
                if (byDate != 0) {
                    return byDate;
                }
                // A null title sorts as empty, before any named film of the same date.
                String t1 = f1.title != null ? f1.title : "";
                String t2 = f2.title != null ? f2.title : "";
                return t1.compareToIgnoreCase(t2);
            }
        }
    }
}
