package app.support2;

import java.util.Collections;
import java.util.List;

/**
 * What My Wave shows: whether a load is running, the hero entries, the section rows, and the tab
 * (0 = films, 1 = series).
 */
public final class MyWaveUiState {
    public final boolean loading;
    public final List<LoadRequest> items;
    public final List<SectionData> sections;
    public final int tab;

    public MyWaveUiState(boolean loading, List<LoadRequest> items, List<SectionData> sections, int tab) {
        this.loading = loading;
        this.items = items == null ? Collections.emptyList() : items;
        this.sections = sections == null ? Collections.emptyList() : sections;
        this.tab = tab;
    }
}
