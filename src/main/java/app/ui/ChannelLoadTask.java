/*
 * Loads and displays a channel list in stages, with the kind field choosing the stage. Kind 0
 * compares the new items with what the adapter already shows, then either submits them or goes
 * straight to a logo refresh. Kinds 1 and 2 fetch logos for the items' mapped values and post an
 * EpgRefreshTask3 to the main thread; kind 0 queues kind 2 on the host executor. Any other kind
 * submits the list and updates the loading flags and the empty and content views. Every stage
 * reads and writes state held on the shared ListHost.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import functions.ItemMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

public final class ChannelLoadTask implements Runnable {
   public final int kind;
   public final ListHost host;
   public final ArrayList items;

   public ChannelLoadTask(ListHost host, ArrayList items, int kind) {
      this.kind = kind;
      this.host = host;
      this.items = items;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            ListHost host = this.host;
            Activity activity = host.activity;
            // A finishing or destroyed activity drops the whole update, so nothing is submitted or
            // queued.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
               ArrayList filtered = ListHost.collectItems(host.adapter.getCurrentList());
               int size = filtered.size();
               ArrayList items = this.items;
               int newSize = items.size();
               Executor executor = host.executor;
               // Lists of different lengths skip the id check and go straight to submitList. Equal
               // lengths are compared position by position. Old ids [5, 7] against new [5, 7]
               // reach the end and only refresh logos, while new [5, 9] breaks at index 1 and
               // submits.
               if (size == newSize) {
                  int i = 0;
                  while (true) {
                     if (i >= filtered.size()) {
                        // Same channels in the same order: only refresh the logos.
                        if (!filtered.isEmpty()) {
                           // The logo task gets its own ArrayList copy of the collected list.
                           ArrayList copy = new ArrayList(filtered);
                           executor.execute(new ChannelLoadTask(host, copy, 2));
                        }
                        return;
                     }
                     if ((long)((FavoriteChannelItem)filtered.get(i)).ch.id != ((FavoriteChannelItem)items.get(i)).ch.id) {
                        break;
                     }
                     i++;
                  }
               }
               host.adapter.submitList(items);
               // An empty result asks the host to reload only when autoReload is set; a non-empty
               // one schedules logo loading on the executor.
               if (items.isEmpty() && host.autoReload) {
                  host.reload();
               } else if (!items.isEmpty()) {
                  executor.execute(new ChannelLoadTask(host, items, 2));
               }
            }
            return;
         }
         case 1: {
            ListHost host = this.host;
            ArrayList items = this.items;
            if (!items.isEmpty()) {
               Activity activity = host.activity;
               if (!activity.isFinishing() && !activity.isDestroyed()) {
                  // The items are mapped by ItemMapper(9), filtered by ItemFilter(0) and
                  // de-duplicated before fetchLogos, which runs on the calling thread. The
                  // resulting map is applied through a Handler on the main looper.
                  HashMap logoMap = host.fetchLogos((List)items.stream().map(new ItemMapper(9)).filter(new ItemFilter(0)).distinct().collect(Collectors.toList()));
                  (new Handler(Looper.getMainLooper())).post(new EpgRefreshTask3(host, items, logoMap, 1));
               }
            }
            return;
         }
         case 2: {
            ListHost host = this.host;
            ArrayList items = this.items;
            if (!items.isEmpty()) {
               Activity activity = host.activity;
               if (!activity.isFinishing() && !activity.isDestroyed()) {
                  // Same as kind 1, but the items are mapped with ItemMapper(7) and the
                  // main-thread EpgRefreshTask3 is built with mode 0.
                  HashMap logoMap = host.fetchLogos((List)items.stream().map(new ItemMapper(7)).filter(new ItemFilter(0)).distinct().collect(Collectors.toList()));
                  (new Handler(Looper.getMainLooper())).post(new EpgRefreshTask3(host, items, logoMap, 0));
               }
            }
            return;
         }
         default: {
            ListHost host = this.host;
            ArrayList items = this.items;
            if (!host.activity.isFinishing() && !host.activity.isDestroyed()) {
               host.adapter.submitList(items);
               // The flags are set only after submitList. When the activity is gone, only loading
               // is cleared and loaded keeps its value.
               host.loaded = true;
               host.loading = false;
               // Visibility 0 is View.VISIBLE and 8 is View.GONE. An empty list shows emptyView
               // and hides contentView, and a non-empty list does the reverse; either view may be
               // null and is then skipped.
               if (items.isEmpty()) {
                  View emptyView = host.emptyView;
                  if (emptyView != null) {
                     emptyView.setVisibility(0);
                  }
                  View contentView = host.contentView;
                  if (contentView != null) {
                     contentView.setVisibility(8);
                  }
               } else {
                  View emptyView = host.emptyView;
                  if (emptyView != null) {
                     emptyView.setVisibility(8);
                  }
                  View contentView = host.contentView;
                  if (contentView != null) {
                     contentView.setVisibility(0);
                  }
               }
            } else {
               host.loading = false;
            }
            return;
         }
      }

   }
}
