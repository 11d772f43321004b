package app.ui;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator chosen by kind, ordering with a locale collator. Kind 1: channel groups by name (a
 * null name sorts first).
 */
public final class CollatorComparator implements Comparator<Object> {
    public final Collator collator;
    public final int kind;

    public CollatorComparator(Collator collator, int kind) {
        this.collator = collator;
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            default: {
                String left = ((ChannelGroupItem) a).name;
                String right = ((ChannelGroupItem) b).name;
                if (left == null || right == null) {
                    return left == null ? (right == null ? 0 : -1) : 1;
                }
                return collator.compare(left, right);
            }
        }
    }
}
