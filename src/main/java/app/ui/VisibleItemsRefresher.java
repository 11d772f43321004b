/*
 * Refreshes channel history rows in two stages, chosen by kind. Kind 0 checks that the adapter
 * still has a RecyclerView and an activity, then posts a kind 1 instance onto the RecyclerView so
 * it runs after work already queued there. Kind 1 reads the visible range, collects each visible
 * channel row that has a tvgId together with its position, and hands both lists to the adapter's
 * executor. The adapter's updating AtomicBoolean lets only one batch be handed off until the flag
 * is cleared.
 */
package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;

public final class VisibleItemsRefresher implements Runnable {
    public final int kind;
    public final ChannelHistoryAdapter historyAdapter;

    public VisibleItemsRefresher(ChannelHistoryAdapter channelHistoryAdapter, int i) {
        this.kind = i;
        this.historyAdapter = channelHistoryAdapter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChannelHistoryAdapter channelHistoryAdapter = this.historyAdapter;
                if (channelHistoryAdapter.recyclerView != null && channelHistoryAdapter.activity != null) {
                    // Posting to the view queues the scan behind pending UI messages instead of
                    // reading positions now.
                    channelHistoryAdapter.recyclerView.post(new VisibleItemsRefresher(channelHistoryAdapter, 1));
                    break;
                }
                break;
            default:
                ChannelHistoryAdapter channelHistoryAdapter2 = this.historyAdapter;
                RecyclerView recyclerView = channelHistoryAdapter2.recyclerView;
                if (recyclerView != null) {
                    // Assumes a LinearLayoutManager or a subclass of it; any other manager throws
                    // ClassCastException.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        int f1 = linearLayoutManager.findFirstVisibleItemPosition();
                        int g1 = linearLayoutManager.findLastVisibleItemPosition();
                        // -1 is RecyclerView.NO_POSITION, returned when no item is laid out.
                        if (f1 != -1 && g1 != -1 && f1 <= g1) {
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            // Example: visible range 3 to 6 checks positions 3, 4, 5 and 6, each
                            // bounds-checked against the current list, which may have shrunk since
                            // layout.
                            for (int i = f1; i <= g1; i++) {
                                if (i >= 0) {
                                    java.util.List source = channelHistoryAdapter2.getCurrentList();
                                    if (i < source.size()) {
                                        HistoryRow historyRow = (HistoryRow) source.get(i);
                                        // Only ChannelKeyWrapper rows carry a channel; other
                                        // history rows are skipped.
                                        if (historyRow instanceof ChannelKeyWrapper) {
                                            ChannelProgress channelProgress = ((ChannelKeyWrapper) historyRow).item;
                                            if (channelProgress != null) {
                                                ChaineTVEntity chaineTVEntity = channelProgress.channel;
                                                if (chaineTVEntity != null && chaineTVEntity.tvgId != null) {
                                                    arrayList.add(chaineTVEntity);
                                                    // The two lists stay parallel: entry k of the
                                                    // channels matches position k of the indices.
                                                    arrayList2.add(Integer.valueOf(i));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // compareAndSet turns the flag from false to true atomically; if it is
                            // already true the batch is dropped, not queued, and the flag is left
                            // true here.
                            if (!arrayList.isEmpty() && channelHistoryAdapter2.updating.compareAndSet(false, true)) {
                                channelHistoryAdapter2.executor.execute(
                                        new androidx.emoji2.text.l_2(channelHistoryAdapter2, arrayList, arrayList2, 18));
                            }
                        }
                    }
                }
                break;
        }
    }
}
