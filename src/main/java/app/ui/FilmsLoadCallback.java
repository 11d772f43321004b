/*
 * Receives the outcome of a grouped films load for FilmsActivity. Kind 0 takes the list of groups,
 * and every other kind takes a Throwable. Both paths first clear groupedLoaded. Each path then
 * acts only if the activity is still filtered and isCurrentRequest matches the stored start time,
 * end time and query, so a reply to an older request leaves the screen unchanged. The success path
 * also requires that all groups are selected.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmsActivity;

import app.callback.ResultConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FilmsLoadCallback implements ResultConsumer {

    public final int kind;
    public final FilmsActivity activity;
    public final long startTime;
    public final long endTime;
    public final String query;
    public FilmsLoadCallback(FilmsActivity filmsactivity, long l, long l1, String s, int i) {
        kind = i;
        activity = filmsactivity;
        startTime = l;
        endTime = l1;
        query = s;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
        default:
            Throwable throwable = (Throwable)obj;
            // On error the message is shown in durationText, and the view-mode buttons are
            // refreshed.
            activity.groupedLoaded = false;
            if (activity.isFiltered && activity.isCurrentRequest(startTime, endTime, query))
            {
                activity.durationText.setVisibility(0);
                activity.durationText.setText(activity.getString(R.string.grouped_view_error));
                activity.updateViewModeButtons();
            }
            return;

        case 0: // '\0'
            List list = (List)obj;
            activity.groupedLoaded = false;
            if (activity.isFiltered && FilmsActivity.isAllGroups(activity.currentGroupId) && activity.isCurrentRequest(startTime, endTime, query))
            {
                // The adapter is built over pendingItems itself. That list is therefore refilled
                // in place, and the adapter only needs notifyDataSetChanged after it is first
                // created.
                ArrayList arraylist = activity.pendingItems;
                arraylist.clear();
                arraylist.addAll(list);
                if (activity.groupAdapter == null)
                {
                    activity.groupAdapter = new EntityListAdapter(activity, arraylist, activity.filmsLoader);
                    activity.groupAdapter.setExpanded(activity.groupedExpanded);
                    activity.recyclerView.setAdapter(activity.groupAdapter);
                } else
                {
                    activity.groupAdapter.notifyDataSetChanged();
                }
                // An empty result shows the empty message in both labels and clears the details
                // panel.
                if (list.isEmpty())
                {
                    activity.durationText.setVisibility(0);
                    activity.durationText.setText(activity.getString(R.string.grouped_view_empty));
                    activity.countLabel2.setText(activity.getString(R.string.grouped_view_empty));
                    activity.clearDetails();
                } else
                {
                    activity.durationText.setVisibility(8);
                    // The first group is shown at position 0. Its first item, if any, fills the
                    // details panel and is prefetched with position -1.
                    GroupData groupdata = (GroupData)list.get(0);
                    activity.showGroup(groupdata, 0);
                    if (!Collections.unmodifiableList(groupdata.items).isEmpty())
                    {
                        Object obj1 = Collections.unmodifiableList(groupdata.items).get(0);
                        activity.showItemDetails(obj1);
                        activity.prefetchItemData(-1, obj1);
                    } else
                    {
                        activity.clearDetails();
                    }
                }
                activity.updateViewModeButtons();
                return;
            }
            break;
        }
    }
}
