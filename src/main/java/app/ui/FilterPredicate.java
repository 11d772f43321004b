package app.ui;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Prédicat générique.
 * Cas 0 : chaîne non nulle.
 * Cas 1 et 2 : EPGEntity non nul avec description non nulle.
 * Autres : groupe non nul d'identifiant -1000.
 */
public final class FilterPredicate implements Predicate {
    public final int kind;
    public FilterPredicate(int kind) { this.kind = kind; }
    /**
     * The argument is cast by kind. A value of the wrong type throws ClassCastException, while
     * null simply yields false.
     */
    @Override public final boolean test(Object arg) {
        switch (kind) {
            case 0: return Objects.nonNull((String) arg);
            case 1: {
                EPGEntity e = (EPGEntity) arg;
                return (e != null) && (e.description != null);
            }
            case 2: {
                EPGEntity e = (EPGEntity) arg;
                return (e != null) && (e.description != null);
            }
            default: {
                GroupEntity g = (GroupEntity) arg;
                // Only a group whose id is exactly -1000 passes.
                return (g != null) && (g.getId() == -1000L);
            }
        }
    }
}
