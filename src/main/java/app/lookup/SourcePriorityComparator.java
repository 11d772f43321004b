package app.lookup;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders EPG source ids, selected by kind. Kind 0: by the priority the playlist gives each source
 * (1 first; sources without one last), then by id.
 */
public final class SourcePriorityComparator implements Comparator<Long> {
    private final Map<Long, Integer> priorities;
    private final int kind;

    public SourcePriorityComparator(Map<Long, Integer> priorities, int kind) {
        this.priorities = priorities;
        this.kind = kind;
    }

    @Override
    public int compare(Long a, Long b) {
        if (kind == 0) {
            Integer pa = priorities.get(a);
            Integer pb = priorities.get(b);
            int ra = pa != null ? pa : Integer.MAX_VALUE;
            int rb = pb != null ? pb : Integer.MAX_VALUE;
            if (ra != rb) return Integer.compare(ra, rb);
        }
        return Long.compare(a == null ? Long.MAX_VALUE : a, b == null ? Long.MAX_VALUE : b);
    }
}
