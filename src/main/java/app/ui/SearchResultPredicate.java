package app.ui;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.history.ItemFilter;
import app.history.ItemPredicate;

/**
 * Several callback interfaces share this class, and only matches is defined here.
 */
public final class SearchResultPredicate implements PlayerMarker, ItemPredicate, ItemFilter, ItemClickCallback, EmptyMarker2,
        app.history.PaletteOption, app.history.ActivityResultRegistryImpl {
    public final int                  mode;
    public final GlobalSearchActivity activity;

    public SearchResultPredicate(GlobalSearchActivity a, int m) {
        mode     = m;
        activity =  a;
    }

    @Override
    public boolean matches(Object arg){
        boolean result;
        // Keyword (1) and result (4) clicks have their own action; the other modes toggle the
        // favourite through openDetails(arg), which answers false for anything but an item.
        switch(mode){
            case 1:
                // A recent keyword: it becomes the query and is searched.
                if (activity.searchView != null && arg instanceof String) {
                    activity.searchView.setQuery((String) arg, true);
                    return true;
                }
                return false;
            case 4:
                // A click on a result opens it (actors open the actor page).
                activity.openItem(arg);
                return true;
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
