package app.ui;

import android.view.View;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Background and main-thread steps of ContentMoreInfoActivity, by kind: the overview fetch and its
 * display, the TMDB lists (recommendations, similar), the playlist matches, the trailer key, the
 * playlist names, and the hand-over of a section's items to the main thread. As a click
 * listener (kind TRAILER) it plays the trailer.
 */
public final class ContentMoreInfoTask implements Runnable, Supplier<Object>, Consumer<Object>, View.OnClickListener {
    public static final int OVERVIEW = 0;
    public static final int SHOW_OVERVIEW = 1;
    public static final int RECOMMENDATIONS = 2;
    public static final int SIMILAR = 3;
    public static final int LIBRARY = 4;
    public static final int TRAILER = 5;
    public static final int PLAYLISTS = 6;
    public static final int SECTION_RESULT = 7;
    public static final int SHOW_ITEMS = 8;

    public final ContentMoreInfoActivity activity;
    public final int kind;
    public final String text;
    public final int section;
    public final int sequence;
    public final List<?> items;

    public ContentMoreInfoTask(ContentMoreInfoActivity activity, int kind) {
        this(activity, kind, null, -1, 0, null);
    }

    public ContentMoreInfoTask(ContentMoreInfoActivity activity, int kind, String text) {
        this(activity, kind, text, -1, 0, null);
    }

    /** Receives the items of a section load (kind SECTION_RESULT). */
    public ContentMoreInfoTask(ContentMoreInfoActivity activity, int section, int sequence) {
        this(activity, SECTION_RESULT, null, section, sequence, null);
    }

    public ContentMoreInfoTask(ContentMoreInfoActivity activity, int kind, String text, int section, int sequence, List<?> items) {
        this.activity = activity;
        this.kind = kind;
        this.text = text;
        this.section = section;
        this.sequence = sequence;
        this.items = items;
    }

    @Override
    public void run() {
        switch (kind) {
            case OVERVIEW:
                activity.fetchOverview();
                return;
            case SHOW_OVERVIEW:
                activity.showOverview(text);
                return;
            case PLAYLISTS:
                activity.fetchPlaylistNames();
                return;
            case SHOW_ITEMS:
                activity.showSectionItems(section, sequence, items);
                return;
            default:
                get();
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case RECOMMENDATIONS:
                return activity.fetchTmdbList("recommendations");
            case SIMILAR:
                return activity.fetchTmdbList("similar");
            case LIBRARY:
                return activity.localMatches(activity.tmdbId);
            case TRAILER:
                return activity.fetchTrailerKey();
            default:
                run();
                return null;
        }
    }

    /** SECTION_RESULT: the loaded items go to the main thread. */
    @Override
    public void accept(Object result) {
        List<?> list = result instanceof List ? (List<?>) result : Collections.emptyList();
        activity.mainHandler.post(new ContentMoreInfoTask(activity, SHOW_ITEMS, null, section, sequence, list));
    }

    @Override
    public void onClick(View view) {
        if (kind == TRAILER) {
            activity.playTrailer();
        }
    }
}
