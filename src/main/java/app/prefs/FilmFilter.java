package app.prefs;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Side-menu settings: the saved order of the sections and the ids of the hidden ones ("profile",
 * "tv", "films", "series", "mywave", "favorites", "history", "search", "settings").
 */
public final class FilmFilter {

    public ArrayList sections;
    public HashSet hiddenIds;

    public FilmFilter(ArrayList sections, HashSet hiddenIds) {
        this.sections = sections != null ? sections : new ArrayList();
        this.hiddenIds = hiddenIds != null ? hiddenIds : new HashSet();
    }

    public final ArrayList getSections() {
        return sections;
    }
}
