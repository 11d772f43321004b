package model;

import java.util.ArrayList;
import java.util.List;

/** The entries of one kind (channels, films, series or episodes) read from an M3U playlist. */
public final class ParsedSection {
    public final List items = new ArrayList();

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
