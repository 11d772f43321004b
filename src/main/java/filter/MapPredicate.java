package filter;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps the groups a visibility map does not hide. Kind 4: a stored value (group id -> visible)
 * wins over the group's own flag.
 */
public final class MapPredicate implements Predicate<Object> {
    public final Map map;
    public final int kind;

    public MapPredicate(Map map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        GroupEntity group = (GroupEntity) value;
        if (group == null) return false;
        Object stored = map != null ? map.get(group.getId()) : null;
        if (stored instanceof Boolean) return (Boolean) stored;
        return group.isVisible();
    }
}
