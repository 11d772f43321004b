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

    /**
     * Opens the channel in the player. A finished programme (epg not null) is passed with its
     * times so the player plays it back; null opens the channel live.
     */
    public void openChannelWithEpg(com.albevo.wave_iptv.ChaineTVEntity channel, com.albevo.wave_iptv.EPGEntity epg) {
        if (channel == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, com.albevo.wave_iptv.VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", channel.getUrl())
                .putExtra("channelId", String.valueOf(channel.id))
                .putExtra("channelName", channel.name)
                .putExtra("channelLogo", channel.logoUrl);
        if (epg != null) {
            intent.putExtra("programTitle", epg.title)
                    .putExtra("startTime", app.util.DateFormatter.parse(epg.start))
                    .putExtra("endTime", app.util.DateFormatter.parse(epg.stop));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a selected row's item on the screen the owner was made for (no listener set). */
    public void onItemSelected(Object item) {
        if (context instanceof com.albevo.wave_iptv.GlobalSearchActivity) {
            ((com.albevo.wave_iptv.GlobalSearchActivity) context).openItem(item);
        } else if (context instanceof com.albevo.wave_iptv.FilmsActivity) {
            ((com.albevo.wave_iptv.FilmsActivity) context).openItem(item);
        }
    }
}
