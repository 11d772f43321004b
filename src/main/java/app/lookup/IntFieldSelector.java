package app.lookup;

import java.util.function.ToIntFunction;

/**
 * Integer sort keys of the EPG matching rows, selected by kind: candidates (DeviceRecord) by
 * score (0), reuse count (3) and source count (4); channel matches (ChannelSettings) by certainty
 * (5), score (6) and source count (1); EPG sources (PairingOptions) by priority (2).
 */
public final class IntFieldSelector implements ToIntFunction<Object> {
    private final int kind;

    public IntFieldSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object value) {
        switch (kind) {
            case 0:
                return ((DeviceRecord) value).score;
            case 3:
                return ((DeviceRecord) value).reuseCount;
            case 4:
                return ((DeviceRecord) value).sourceCount;
            case 5:
                return ((ChannelSettings) value).certainty;
            case 6:
                return ((ChannelSettings) value).score;
            case 1:
                return ((ChannelSettings) value).sourceCount;
            case 2:
                return ((PairingOptions) value).priority;
            default:
                return 0;
        }
    }
}
