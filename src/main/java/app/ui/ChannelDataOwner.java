package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SynopsisAutoScrollView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.HashSet;

/**
 * Owner of a channel list's data: its context and database, the long-click callback of its rows
 * and the keys of lookups still pending.
 */
public class ChannelDataOwner implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Context context;
    public final AppDatabase database;
    public ItemClickCallback longClickCallback;
    public final HashSet<String> pendingKeys = new HashSet<>();

    public ChannelDataOwner(Context context) {
        this.context = context;
        this.database = AppDatabase.getInstance(context);
    }

    /** Kind of the owner: 0 the channel list data (the Context constructor), 3 the synopsis auto-scroll layout listener. */
    public int kind;
    /** The view (kind 3) or context the owner was made for. */
    public Object target;
    /** Background loads started for the rows; disposed together with the list. */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** Receiver of the row selections; null when the owner handles them itself. */
    public Object itemListener;
    /** True while lookups are still pending. */
    public boolean loading;

    public ChannelDataOwner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = target instanceof View ? ((View) target).getContext() : (Context) target;
        this.database = AppDatabase.getInstance(this.context);
    }

    /** Recomputes the loading state from the keys still pending. */
    public void refreshState() {
        loading = !pendingKeys.isEmpty();
    }

    @Override
    public void onGlobalLayout() {
        switch (kind) {
            case 3: {
                // Runs once, after the synopsis was laid out at the top: auto-scroll starts again
                // after the start delay when the text is taller than the view.
                SynopsisAutoScrollView view = (SynopsisAutoScrollView) target;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (SynopsisAutoScrollView.canScroll(view)) {
                    view.autoScrollEnabled = true;
                    view.handler.postDelayed(view.scrollRunnable, view.startDelayMs);
                }
                break;
            }
            default:
                refreshState();
                break;
        }
    }
}
