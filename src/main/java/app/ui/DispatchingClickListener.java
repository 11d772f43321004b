/*
 * Holds one click handler that serves several screens, picked by kind. Target and payload are
 * untyped and are cast per kind, so each kind relies on its constructor being given the matching
 * objects. Handled cases: removing a channel from favourites, switching a detail section,
 * forwarding a click to a ListView, choosing an EPG source, choosing a search field, and choosing
 * a player resize mode from a track list.
 */
package app.ui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;

import app.lookup.PairingOptions;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class DispatchingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object payload;

    /**
     * Adapter variant: the adapter becomes the target and the view becomes the payload.
     */
    public DispatchingClickListener(androidx.recyclerview.widget.RecyclerView.Adapter adapter, int position, KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.target = adapter;
        this.position = position;
        this.payload = view;
    }

    public DispatchingClickListener(Object target, Object payload, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ChannelFavManager manager = (ChannelFavManager) this.target;
                manager.prepare();
                // The current list is copied and rebuilt without the channel whose id matches.
                // Every matching entry is dropped, not only the first.
                ArrayList items = ChannelFavManager.toArrayList(manager.adapter.differ.getCurrentList());
                ArrayList remaining = new ArrayList<>();
                ChaineTVEntity channel = (ChaineTVEntity) this.payload;
                boolean found = false;
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    ChannelListItem item = (ChannelListItem) iterator.next();
                    if (item.channel.id != channel.id) {
                        remaining.add(item);
                        continue;
                    }
                    found = true;
                }
                Executor executor = manager.executor;
                // When the channel was in the list, the shortened list is shown at once and the
                // reload runnable gets mode 0. When it was not found, nothing changes on screen
                // and mode 1 is used instead.
                if (found) {
                    // Update the list in place
                    manager.adapter.setItems(remaining);
                    String message = "'" + channel.getName() + "' supprim\u00e9 des favoris";
                    AppUtils.makeToast(manager.context, message, 0).show();
                    executor.execute(new ChannelReloadRunnable(manager, channel, this.position, 0));
                } else {
                    Log.w("ChannelFavManager",
                            "Item non trouv\u00e9 pour suppression in-place, fallback sur reload complet");
                    executor.execute(new ChannelReloadRunnable(manager, channel, this.position, 1));
                }
                return;
            }
            case 1: {
                ContentMoreInfoActivity activity = (ContentMoreInfoActivity) this.target;
                Button button = (Button) this.payload;
                activity.setSelectedButton(button);
                activity.loadSection(this.position);
                // The post is skipped when the activity has no contentRoot yet. The button and
                // section are still applied.
                if (activity.contentRoot != null) {
                    activity.contentRoot.post(new UiTaskRunnable(activity, button, 4));
                }
                return;
            }
            case 2: {
                ViewGroup group = (ViewGroup) this.payload;
                // Only a ListView receives the forwarded click, with position used as both item
                // position and id. Other ViewGroups ignore it. Kind 5 does the same.
                if (group instanceof ListView) {
                    ((ListView) group).performItemClick(v, this.position, this.position);
                }
                return;
            }
            case 3: {
                MultiViewAdapter adapter = (MultiViewAdapter) this.target;
                EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) adapter.source;
                activity.onSourceClicked((PairingOptions) this.payload, this.position);
                return;
            }
            case 4: {
                ChannelTvHolder host = (ChannelTvHolder) this.target;
                // Position indexes a three-entry array, so values 0 to 2 select "title",
                // "description" or "all". Any other position throws
                // ArrayIndexOutOfBoundsException.
                String scope = (new String[]{"title", "description", "all"})[this.position];
                GlobalSearchActivity activity = (GlobalSearchActivity) host.owner;
                activity.sortField = scope;
                activity.updateModeButtonLabel();
                ((AlertDialog) this.payload).dismiss();
                View searchInput = activity.searchView;
                if (searchInput != null) {
                    searchInput.requestFocus();
                }
                String query = activity.getQueryText();
                // The search reruns only for queries of at least three characters. lastQuery and
                // searchInProgress are cleared first, so performSearch starts from a reset state
                // with the new field.
                if (!query.isEmpty() && query.length() >= 3) {
                    activity.lastQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                return;
            }
            case 5: {
                ViewGroup group = (ViewGroup) this.payload;
                if (group instanceof ListView) {
                    ((ListView) group).performItemClick(v, this.position, this.position);
                }
                return;
            }
            default: {
                PlayerTrackAdapter adapter = (PlayerTrackAdapter) this.target;
                // The old selection is read before it is overwritten, so both the old row and the
                // new row can be rebound.
                int previous = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                PlayerView playerView = adapter.owner.playerView;
                if (playerView != null) {
                    // Positions map to Media3 resize modes: 0 is fit, 1 is fill, 2 is fixed height
                    // and 3 is fixed width. A higher position moves the selection but leaves the
                    // mode unchanged.
                    switch (this.position) {
                        case 0:
                            playerView.setResizeMode(0);
                            break;
                        case 1:
                            playerView.setResizeMode(3);
                            break;
                        case 2:
                            playerView.setResizeMode(2);
                            break;
                        case 3:
                            playerView.setResizeMode(1);
                            break;
                        default:
                            break;
                    }
                }
                // When the same row is clicked again, only that row is notified, once.
                if (previous != this.position) {
                    adapter.notifyItemChanged(previous);
                }
                adapter.notifyItemChanged(this.position);
                RecyclerView list = (RecyclerView) this.payload;
                // The runnable is posted so it runs after the rebinds notified above.
                list.post(new AdapterViewRunnable(adapter, list, 27));
            }
        }
    }
}
