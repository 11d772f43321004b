package androidx.media3.datasource.cache;

import java.util.Comparator;

import app.lookup.EpgMatchRepository;

/**
 * Comparators of the EPG matching, selected by kind. Kind 13: guide channel keys, alphabetically
 * ignoring case. Kind 14: the bounded candidate queue's order, the reverse of
 * EpgMatchRepository.CANDIDATE_ORDER, so its head is the weakest candidate.
 */
public final class a_2 implements Comparator<Object> {
    private final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        switch (kind) {
            case 13:
                return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            case 14:
                return EpgMatchRepository.CANDIDATE_ORDER.compare(b, a);
            default:
                return 0;
        }
    }
}
