package b4;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.Callable;

/**
 * Background read of the films screen; kind 5 counts the items of the list shown (all groups,
 * one group, favourites or history), which sets how far paging may go.
 */
public final class l_2 implements Callable<Object> {
    public final FilmsActivity activity;
    public final int kind;

    public l_2(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object call() {
        return FilmsActivity.countCurrentItems(activity);
    }
}
