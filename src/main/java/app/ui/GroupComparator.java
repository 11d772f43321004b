/*
 * Orders two entries by delegating to FilmsActivity.compareSortValues with the direction fixed at
 * construction, so sorting a list follows the activity's ordering rules.
 */
package app.ui;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.Comparator;

public final class GroupComparator implements Comparator {

    public final FilmsActivity activity;
    public final boolean ascending;
    public GroupComparator(FilmsActivity filmsactivity, boolean flag) {
        activity = filmsactivity;
        ascending = flag;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        DecelerateInterpolator decelerateinterpolator = FilmsActivity.decelerateInterpolator;
        return FilmsActivity.compareSortValues(obj, obj1, ascending);
    }
}
