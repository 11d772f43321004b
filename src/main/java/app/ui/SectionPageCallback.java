package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.Consumer;

/**
 * Paging callback of the sectioned ("all") global search, handed to GlobalSearchAdapter. The first
 * commit's name for it, ChannelHistoryManager, is taken by the channel history store, so it lives
 * under this name. Kind 12: a section row scrolled near its end asks the activity for the
 * section's next page.
 */
public final class SectionPageCallback implements Consumer<FilmKey> {
    public final Object delegate;
    public final int kind;

    public SectionPageCallback(Object delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void accept(FilmKey key) {
        if (kind == 12 && key != null) {
            ((GlobalSearchActivity) delegate).loadMoreSection(key);
        }
    }
}
