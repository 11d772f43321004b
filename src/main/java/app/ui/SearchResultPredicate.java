package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.history.ItemFilter;
import app.history.ItemPredicate;

/**
 * Several callback interfaces share this class, and only matches is defined here.
 */
public final class SearchResultPredicate implements PlayerMarker, ItemPredicate, ItemFilter, ItemClickCallback, EmptyMarker2 {
    public final int                  mode;
    public final GlobalSearchActivity activity;

    public SearchResultPredicate(GlobalSearchActivity a, int m) {
        mode     = m;
        activity =  a;
    }

    @Override
    public boolean matches(Object arg){
        boolean result;
        // Every mode, including 3, returns openDetails(arg), so the mode does not change the
        // result.
        switch(mode){
            case 3:
                result=activity.openDetails(arg);
                break;
            default:
                result=activity.openDetails(arg);
                break;
        }
        return result;
    }

    @Override
    public boolean onItemLongClick(Object item) {
        return matches(item);
    }
}
