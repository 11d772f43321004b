package ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.List;

/**
 * Hands the grouped list of the films screen the items of one group section, read from the
 * activity's group cache.
 */
public final class GroupContentProvider {
    public final FilmsActivity activity;

    public GroupContentProvider(FilmsActivity activity) {
        this.activity = activity;
    }

    /** Items of a section (cache key of its group); a copy, or null when not loaded. */
    public List getItems(String key) {
        return activity.getCachedGroup(key);
    }
}
