/*
 * ToIntFunction for channel assignment entries. It casts each entry to SelectionState3 and reads
 * the channel settings inside it. Kind 0 gives a rank from 0 to 3. Every other kind gives a number
 * built from the retry count and buffer size.
 */
package app.ui;

import app.lookup.ChannelSettings;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.function.ToIntFunction;

/**
 * Sort keys for channel assignment entries: kind 0 ranks by match state,
 * other kinds by retry count and buffer size.
 */
public final class SortKeyFunction implements ToIntFunction {
    public final int kind;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public SortKeyFunction(EpgChannelAssignmentGroupAutoFragment fragment, int kind) {
        this.kind = kind; this.fragment = fragment;
    }

    @Override public final int applyAsInt(Object oi) {
        int k = kind;
        app.ui.SelectionState3 item = (app.ui.SelectionState3) oi;
        switch (k) {
            case 0: {
                ChannelSettings s = item.item;
                // Rank 0 is no name and a match candidate. Rank 1 is no name. Rank 2 is named, a
                // candidate, with at least 80 retries. Rank 3 is everything else.
                if (!EpgChannelAssignmentGroupAutoFragment.hasName(s) && EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(s)) return 0;
                if (!EpgChannelAssignmentGroupAutoFragment.hasName(s)) return 1;
                if (EpgChannelAssignmentGroupAutoFragment.hasName(s) && EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(s) && s.retryCount >= 80) return 2;
                return 3;
            }
            default: {
                ChannelSettings s = item.item;
                // Negative values are clamped to 0, and missing settings give 0. Example:
                // retryCount 3 and bufferSize 250 give 3 × 1000 + 250 = 3250.
                return (s != null ? Math.max(0, s.retryCount) * 1000 + Math.max(0, s.bufferSize) : 0);
            }
        }
    }
}
