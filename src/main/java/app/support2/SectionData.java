package app.support2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One row of My Wave: its section key, title and entries. */
public final class SectionData {
    public final SectionKey key;
    public final String title;
    public final List<LoadRequest> items;

    public SectionData(SectionKey key, String title, List<LoadRequest> items) {
        this.key = key;
        this.title = title;
        this.items = items == null ? Collections.emptyList() : new ArrayList<>(items);
    }
}
