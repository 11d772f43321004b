package app.lookup;

import java.util.Comparator;

/**
 * Last sort step of the EPG matching rows, by text, selected by kind: channel matches by channel
 * name (2), EPG sources by URL (3), candidates by key (4). Case is ignored and nulls come last.
 */
public final class TieBreaker implements Comparator<Object> {
    private final int kind;

    public TieBreaker(int kind) {
        this.kind = kind;
    }

    private String text(Object value) {
        if (value == null) return null;
        switch (kind) {
            case 2:
                return ((ChannelSettings) value).channelName;
            case 3:
                return ((PairingOptions) value).url;
            case 4:
                return ((DeviceRecord) value).key;
            default:
                return null;
        }
    }

    @Override
    public int compare(Object a, Object b) {
        String x = text(a);
        String y = text(b);
        if (x == null) return y == null ? 0 : 1;
        if (y == null) return -1;
        return x.compareToIgnoreCase(y);
    }
}
