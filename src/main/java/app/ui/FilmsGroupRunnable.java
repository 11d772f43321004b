/*
 * Applies a loaded list of groups or items to FilmsActivity, and mode chooses the action. Mode 0
 * swaps in the history or films adapter and pushes the list. It then settles focus by posting this
 * class again in mode 1, or by posting FilmsFocusTask or FocusFallbackTask. Modes 1 and 2 show
 * details for the first entry and set the category indicator. Any other mode writes each
 * GroupEntity's list position back as its order through the group DAO. Modes 0 to 2 touch views
 * and so must run on the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

/**
 * Runnable de mise à jour de FilmsActivity ; le mode choisit l'action à exécuter.
 */
public final class FilmsGroupRunnable implements Runnable {
    public final FilmsActivity activity;
    public final ArrayList     groups; // Le resultat recupere
    public final int           mode;

    public FilmsGroupRunnable(FilmsActivity a, ArrayList gs, int m) {
        mode    = m;
        activity = a;
        groups  = gs;
    }

    @Override
    public void run() {
        switch(mode){
            case 0:
                // Sauvegarder l’état actuel du RecyclerView
                View findFocus = activity.recyclerView.findFocus();
                Parcelable state = (activity.recyclerView.getLayoutManager() != null)
                        ?activity.recyclerView.getLayoutManager().onSaveInstanceState():null;
                RecyclerView.ViewHolder focusedHolder = (findFocus != null)
                        ? activity.recyclerView.findContainingViewHolder(findFocus)
                        : null;
                // oldPos stays -1 when nothing in the list has focus, which later sends control to
                // the first-item fallback instead of a restore.
                int oldPos=(focusedHolder != null)
                        ? focusedHolder.getAdapterPosition()
                        : -1;

                // History handling needs both the flag and an existing history adapter; without
                // the adapter the list is treated as films even when isHistoryView is true.
                if (activity.isHistoryView && activity.historyAdapter         != null) {
                    if (activity.recyclerView.getAdapter()           != activity.historyAdapter) {
                        // setAdapter is called only when a different adapter is attached, so
                        // repeated updates keep the current one.
                        activity.recyclerView.setAdapter(activity.historyAdapter);
                    }
                    // The adapter receives a shallow copy, not the groups list itself.
                    activity.historyAdapter.setItems(new ArrayList<>(groups));
                    if (groups.isEmpty()) {
                        activity.showEmptyState("Historique de lecture");
                        activity.recyclerView.setVisibility(View.GONE);
                    } else {
                        activity.durationText.setVisibility(View.GONE);
                        activity.recyclerView.setVisibility(View.VISIBLE);
                        // Réinitialiser le focus sur le premier élément
                        activity.recyclerView.post(new FilmsGroupRunnable (activity, groups,1));
                    }
                }else{
                    // allItems is cleared and refilled instead of replaced, so the list object
                    // stays the same.
                    activity.allItems.clear();
                    activity.allItems.addAll(groups);
                    if (activity.recyclerView.getAdapter()           != activity.filmsAdapter) {
                        activity.recyclerView.setAdapter(activity.filmsAdapter);
                        // The listeners are wired only when switching to the films adapter, not on
                        // every update.
                        activity.filmsAdapter.setOnFocusChangeListener(activity);
                        activity.filmsAdapter.keyListener = activity;
                        activity.filmsAdapter.focusListener = activity;
                    }
                    activity.updateFilms(new ArrayList<>(groups), true);
                    // Restaurer le focus ou réinitialiser
                    if (oldPos >= 0 && activity.recyclerView.getAdapter() != null
                            && oldPos < activity.recyclerView.getAdapter().getItemCount()) {
                        if (activity.recyclerView.getLayoutManager() != null && state != null) {
                            activity.recyclerView.getLayoutManager().onRestoreInstanceState(state); // Garantir l’alignement
                        }
                        // FilmsFocusTask in mode 5 gets oldPos 200 ms later through the activity's
                        // handler, after the layout state above has been restored.
                        activity.mainHandler.postDelayed(new FilmsFocusTask(activity,oldPos,5),200);
                    } else if (!groups.isEmpty()) {
                        activity.recyclerView.post(new FocusFallbackTask(activity,6));
                    }
                }
                // Runs in both branches, so the clear-all button reflects whichever list was just
                // shown.
                activity.updateClearAllButton();
                Log.d("FadeMove", "Groupe chargé avec " + groups.size() + " éléments");
                break;
            case 1: // Focus initial
                // An empty list clears the details panel instead of focusing anything.
                if (!groups.isEmpty()) {
                    activity.showItemDetails(groups.get(0));
                    activity.prefetchItemData(0,groups.get(0));
                    activity.updateCategoryIndicator(0);
                    // findViewByPosition returns null while row 0 is not laid out, and focus is
                    // then left alone.
                    View v = activity.recyclerView.getLayoutManager().findViewByPosition(0);
                    if (v != null) {
                        v.requestFocus(); // Forcer le focus si disponible
                    }
                } else {
                    activity.clearDetails();
                }
                break;
            // This checks the attached adapter's count but reads the first element of groups, so
            // groups must be non-empty whenever the adapter has items.
            case 2:
                if (activity.recyclerView.getAdapter() != null
                        && activity.recyclerView.getAdapter().getItemCount() > 0) {
                    activity.showItemDetails(groups.get(0));
                    activity.prefetchItemData(0,groups.get(0));
                    activity.updateCategoryIndicator(0);

                    // With a focus request pending, the fallback is posted only when animations
                    // are off; with animations on, the pending and changed flags are cleared here
                    // without moving focus.
                    if (activity.focusPending) {
                        if (!activity.animationsEnabled) {
                            new Handler(Looper.getMainLooper()).post(new FocusFallbackTask(activity,19));
                        } else {
                            activity.focusPending = false;
                            activity.groupsChanged = false;
                        }
                    } else if (!activity.animationsEnabled && !activity.groupsChanged && !activity.isBusy()) {
                        new Handler(Looper.getMainLooper()).postDelayed(new FocusFallbackTask(activity,20), 300);
                    }
                } else {
                    activity.clearDetails();
                }
                break;
            default: // Enregistrer l'ordre des groupes
                // Order equals list index, so the first group gets 0 and the third gets 2. Each
                // element must be a GroupEntity, and both the entity and the stored row are
                // updated with one DAO call per group.
                for(int i=0; i<groups.size();i++){
                    GroupEntity group = (GroupEntity) groups.get(i);
                    group.setOrder(i);
                    activity.groupDao.updateOrder(i, group.getId());
                }
                break;
        }
    }
}
