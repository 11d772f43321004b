/*
 * Stores a loaded film list under its cache key, then passes it to the films screen's group
 * adapter update with the category, append flag, version and callback.
 */
package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class FilmsLoadTask implements Runnable {
    public final FilmsActivity activity;
    public final String cacheKey;
    public final ArrayList films;
    public final Runnable callback;
    public final String cat;
    public final boolean append;
    public final long version;
    public FilmsLoadTask(FilmsActivity a, String key, ArrayList films, String cat, boolean append, long version, Runnable callback) {
        this.activity = a;
        this.cacheKey = key;
        this.films = films;
        this.cat = cat;
        this.append = append;
        this.version = version;
        this.callback = callback;
    }
    public void run() {
        // The cache gets its own copy, so later changes to the passed list do not alter the cached
        // entry.
        this.activity.cache.put(this.cacheKey, new ArrayList(this.films));
        this.activity.updateGroupAdapter(this.films, this.cat, this.append, this.version, this.callback);
    }
}
