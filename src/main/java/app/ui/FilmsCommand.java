/*
 * Packs one FilmsActivity operation into a Runnable chosen by an int kind, so it can be posted or
 * executed later. Kinds 0 to 6 and any value not listed are single calls into the activity; kind 7
 * restores focus in the main list, kind 8 rebuilds the category adapter and scrolls to the
 * previously selected category, and kind 9 loads groups from the database and hands the outcome to
 * the UI thread.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.lookup.SortKeyExtractor;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only the activity and the kind; every kind not matched in run() falls through to
 * refreshDirtyState.
 */
public final class FilmsCommand implements Runnable {

    public final int kind;
    public final FilmsActivity activity;

    public FilmsCommand(FilmsActivity filmsActivity, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
    }

    /**
     * Each case returns right after its action, so one call performs exactly one operation.
     */
    @Override
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        switch (this.kind) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.showFavorites();
                return;
            case 1:
                DecelerateInterpolator interpolator1 = FilmsActivity.decelerateInterpolator;
                filmsActivity.switchToHistory();
                return;
            case 2:
                DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                // Details are cleared before enableGroupedView is called.
                filmsActivity.clearDetails();
                filmsActivity.enableGroupedView();
                return;
            case 3:
                DecelerateInterpolator interpolator3 = FilmsActivity.decelerateInterpolator;
                filmsActivity.checkAndLoadCounts();
                return;
            case 4:
                DecelerateInterpolator interpolator4 = FilmsActivity.decelerateInterpolator;
                filmsActivity.refreshAdapterState();
                return;
            case 5:
                DecelerateInterpolator interpolator5 = FilmsActivity.decelerateInterpolator;
                filmsActivity.loadGroup("series");
                return;
            case 6:
                DecelerateInterpolator interpolator6 = FilmsActivity.decelerateInterpolator;
                filmsActivity.flushPendingRefresh();
                return;
            case 7:
                // Focus goes to the item at adapter position dirtyCount when its view holder
                // exists; findViewHolderForAdapterPosition returns null for items not laid out,
                // and then the RecyclerView itself takes focus.
                RecyclerView.ViewHolder viewHolder = filmsActivity.recyclerView.findViewHolderForAdapterPosition(filmsActivity.dirtyCount);
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                filmsActivity.recyclerView.requestFocus();
                return;
            case 8:
                DecelerateInterpolator interpolator8 = FilmsActivity.decelerateInterpolator;
                List arrayList = new ArrayList();
                // Nothing happens when contentRecycler is null; with an empty group list its
                // adapter is cleared instead of a new one being installed.
                if (filmsActivity.contentRecycler != null) {
                    if (!arrayList.isEmpty()) {
                        arrayList.sort(Comparator.comparingInt(new SortKeyExtractor(9)));
                        // The adapter is labelled SERIE when contentType equals series ignoring
                        // case, otherwise VOD, and receives a FilmsCallback of kind 4.
                        CategoryAdapter categoryAdapter = new CategoryAdapter(filmsActivity, arrayList, new FilmsCallback(filmsActivity, 4), "series".equalsIgnoreCase(filmsActivity.contentType) ? "SERIE" : "VOD");
                        filmsActivity.contentRecycler.setAdapter(categoryAdapter);
                        String category = filmsActivity.previousCategory;
                        int position = -1;
                        // Finds the first group whose shown name, the custom name or else the
                        // original, equals previousCategory; a null previousCategory or no match
                        // leaves position at -1.
                        if (category != null) {
                            int index = 0;
                            while (true) {
                                if (index >= arrayList.size()) {
                                    break;
                                }
                                GroupEntity groupEntity = (GroupEntity) arrayList.get(index);
                                if (groupEntity != null && category.equals(groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName())) {
                                    position = index;
                                    break;
                                }
                                index++;
                            }
                        }
                        // Scrolling or focusing is posted to the RecyclerView rather than done
                        // now, so it runs on a later UI loop pass, after the setAdapter call above
                        // has been handled.
                        if (position != -1) {
                            filmsActivity.contentRecycler.post(new RecyclerScrollTask(filmsActivity.contentRecycler, position, 1));
                            return;
                        } else {
                            filmsActivity.contentRecycler.post(new FocusRequestTask2(filmsActivity.contentRecycler, 3));
                            return;
                        }
                    } else {
                        filmsActivity.contentRecycler.setAdapter(null);
                        return;
                    }
                } else {
                    return;
                }
            case 9:
                DecelerateInterpolator interpolator9 = FilmsActivity.decelerateInterpolator;
                try {
                    // Groups for the current content type are read through the AppDatabase
                    // singleton, then passed to the UI thread in a FilmsActionTask; any exception
                    // posts FilmsActivityTask kind 19 on the UI thread instead.
                    List<GroupEntity> loadGroups = filmsActivity.loadGroups(AppDatabase.getInstance(filmsActivity), filmsActivity.contentType);
                    filmsActivity.runOnUiThread(new FilmsActionTask(filmsActivity, loadGroups, 0));
                    return;
                } catch (Exception e) {
                    filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 19));
                    return;
                }
            // Any kind not listed above, including values past 9, refreshes the dirty state.
            default:
                DecelerateInterpolator interpolator10 = FilmsActivity.decelerateInterpolator;
                filmsActivity.refreshDirtyState();
                return;
        }
    }
}
