package sync;

import androidx.recyclerview.widget.ParsedM3u;

import app.iptv.update.ChangeSelection;
import app.iptv.update.M3uPlaylistUpdater;
import app.iptv.update.ProgressListener;

/**
 * Receives the parsed playlist of an M3U update and saves it afterwards (runUpdate): host is the
 * updater, filter the sections to write and altFilter the progress listener of the save.
 */
public final class LongClickListener {
    public final M3uPlaylistUpdater host;
    public final ChangeSelection filter;
    public final ProgressListener altFilter;
    public ParsedM3u parsed;

    public LongClickListener(M3uPlaylistUpdater host, ChangeSelection filter, ProgressListener altFilter) {
        this.host = host;
        this.filter = filter;
        this.altFilter = altFilter;
    }

    /** Called by the parser with the whole playlist once it is read. */
    public void onParsed(ParsedM3u playlist) {
        this.parsed = playlist;
    }

    public boolean runUpdate() {
        return parsed != null && host != null && host.saveContent(parsed, filter, altFilter);
    }
}
