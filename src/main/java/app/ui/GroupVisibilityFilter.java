/*
 * Predicate for filtering a list of GroupEntity objects. A null entry always yields false. For the
 * others, the result is the override stored for the group id, or the group's own isVisible() when
 * the map has no entry.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;
import java.util.function.Predicate;

public final class GroupVisibilityFilter implements Predicate {

    // Le groupe -1000 n'est retenu que si showAll ; une valeur de la map prime sur la visibilité du groupe.
    public final boolean showAll;
    public final Map visibilityOverrides;
    public GroupVisibilityFilter(Map map, boolean flag) {
        showAll = flag;
        visibilityOverrides = map;
    }

    @Override
    public final boolean test(Object obj) {
        GroupEntity groupentity = (GroupEntity)obj;
        DecelerateInterpolator decelerateinterpolator = FilmsActivity.decelerateInterpolator;
        boolean flag = false;
        // For example, with showAll false a group with id -1000 returns false even if the map
        // holds true for it. A group with id 7 mapped to false returns false even when isVisible()
        // is true.
        if (groupentity != null && (showAll || groupentity.getId() != -1000L)) {
            Long long1 = groupentity.getId();
            // The map is looked up with the boxed Long id, so its keys must be Long values.
            Boolean boolean1 = (Boolean)visibilityOverrides.get(long1);
            if (boolean1 != null) {
                flag = boolean1.booleanValue();
            } else {
                flag = groupentity.isVisible();
            }
        }
        return flag;
    }
}
