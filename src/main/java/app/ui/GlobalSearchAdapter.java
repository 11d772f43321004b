/*
 * Shows global search results as a vertical list of sections, one SearchEntry per row, with each
 * row holding a nested results adapter (itemsAdapter). activeHolders maps each section type to the
 * holder bound to it: onBindViewHolder adds to it and onViewRecycled removes from it. The setters
 * for counts, selection marks and compact mode push their changes straight into those holders.
 * scrollPositions keeps the last focused result for each section type, so D-pad moves between
 * sections (handleFocusMove, moveFocus, scrollToItemAndFocus) land on a remembered column.
 * setItems resets the list and both maps together.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.ui.FocusRetryRunnable;
import app.sync.StringUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchSectionViewHolder> {

    public final ArrayList<SearchEntry> items = new ArrayList<>();

    public final GlobalSearchActivity activity;
    public final SectionPageCallback callback;
    public final androidx.recyclerview.widget.RecyclerView.RecycledViewPool viewPool = new androidx.recyclerview.widget.RecyclerView.RecycledViewPool();
    public boolean loading = false;
    public boolean compact = false;
    /**
     * 28dp converted to pixels: density 2.0 gives 56px and density 1.5 gives 42px. It is the
     * offset passed to scrollToPositionWithOffset, so a focused section row sits that far below
     * the top of the list.
     */
    public final int itemSpacingPx;
    /** Space kept above a row aligned to the top of the list (same as the scroll offset). */
    public int topOffset;

    /**
     * One holder per FilmKey, and only for sections that are currently bound.
     */
    public final EnumMap<FilmKey, GlobalSearchSectionViewHolder> activeHolders = new EnumMap<>(FilmKey.class);
    public final EnumMap<FilmKey, Integer> scrollPositions = new EnumMap<>(FilmKey.class);
    /** Playlist names and group names by id, handed to every row's results adapter. */
    public final HashMap seriesCounts = new HashMap<>();
    /**
     * Copied in by setFilmCounts and handed to each bound row's setTitles; seriesCounts likewise
     * goes to setLabels.
     */
    public final HashMap filmCounts = new HashMap<>();
    /** Favourite marks shown on the cards. */
    public boolean favoritesEnabled = false;

    public GlobalSearchAdapter(GlobalSearchActivity activity, SectionPageCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Décalage de défilement de 28dp
        this.itemSpacingPx = Math.round(28f * activity.getResources().getDisplayMetrics().density);
        this.topOffset = this.itemSpacingPx;
    }

    /**
     * The holder map and scroll entries describe the previous results, so they are cleared
     * together with the list; a null list leaves the adapter empty. The entries are copied, so
     * later changes to the caller's list do not affect the adapter.
     */
    public void setItems(List<SearchEntry> newItems) {
        items.clear();
        activeHolders.clear();
        scrollPositions.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setFilmCounts(HashMap map) {
        // A null map clears the copy; only the holders bound right now receive the new map.
        filmCounts.clear();
        if (map != null) {
            filmCounts.putAll(map);
        }
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                holder.itemsAdapter.setTitles(filmCounts);
            }
        }
    }

    public void setSeriesCounts(Map map) {
        seriesCounts.clear();
        if (map != null) {
            seriesCounts.putAll(map);
        }
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                holder.itemsAdapter.setLabels(seriesCounts);
            }
        }
    }

    /**
     * Met à jour l'état sélectionné des résultats correspondant à ce film
     */
    public void setFilmSelected(int filmLocalId, boolean selected) {
        // Every bound section is scanned, so a film shown in several sections is marked in each
        // one. A match stores the state in checkedStates under buildKey(item) and notifies with a
        // Flag payload, which the nested adapter receives in its payload list.
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                for (int j = 0; j < holder.itemsAdapter.items.size(); j++) {
                    Object item = holder.itemsAdapter.items.get(j);
                    Object data = SearchResultsAdapter.unwrap(item);
                    if (data instanceof FilmEntity && ((FilmEntity) data).localId == filmLocalId) {
                        String key = SearchResultsAdapter.buildKey(item);
                        holder.itemsAdapter.checkedStates.put(key, selected);
                        holder.itemsAdapter.notifyItemChanged(j, new Flag(selected));
                    }
                }
            }
        }
    }

    /**
     * Series are matched on seriesId, which is compared with the serieLocalId argument.
     */
    public void setSeriesSelected(int serieLocalId, boolean selected) {
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                for (int j = 0; j < holder.itemsAdapter.items.size(); j++) {
                    Object item = holder.itemsAdapter.items.get(j);
                    Object data = SearchResultsAdapter.unwrap(item);
                    if (data instanceof SerieEntity && ((SerieEntity) data).seriesId == serieLocalId) {
                        String key = SearchResultsAdapter.buildKey(item);
                        holder.itemsAdapter.checkedStates.put(key, selected);
                        holder.itemsAdapter.notifyItemChanged(j, new Flag(selected));
                    }
                }
            }
        }
    }

    /**
     * Met à jour l'état sélectionné des résultats correspondant à cette chaîne
     */
    public void setChannelSelected(int channelId, boolean selected) {
        // Channels are matched on their id field; the remaining steps are the same as in
        // setFilmSelected.
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                for (int j = 0; j < holder.itemsAdapter.items.size(); j++) {
                    Object item = holder.itemsAdapter.items.get(j);
                    Object data = SearchResultsAdapter.unwrap(item);
                    if (data instanceof ChaineTVEntity && ((ChaineTVEntity) data).id == channelId) {
                        String key = SearchResultsAdapter.buildKey(item);
                        holder.itemsAdapter.checkedStates.put(key, selected);
                        holder.itemsAdapter.notifyItemChanged(j, new Flag(selected));
                    }
                }
            }
        }
    }


    @NonNull
    @Override
    public GlobalSearchSectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = StringUtils.inflate(parent, R.layout.item_global_search_all_section, parent, false);
        return new GlobalSearchSectionViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GlobalSearchSectionViewHolder holder, int position) {
        SearchEntry entry = items.get(position);
        holder.bind(entry);
        // The holder is registered after bind, keyed by section type; if two sections share a
        // type, the later bind replaces the earlier holder in the map.
        activeHolders.put(entry.type, holder);
    }

    @Override
    public void onViewRecycled(@NonNull GlobalSearchSectionViewHolder holder) {
        super.onViewRecycled(holder);
        // The entry is removed only if the map still points to this holder, since another holder
        // may have been bound to the same type in the meantime. The following steps drop the
        // scroll listener, cancel a pending restoreRunnable and reset the sticky flag, pending
        // position and entry, so the reused holder carries nothing over.
        if (holder.entry != null && activeHolders.get(holder.entry.type) == holder) {
            activeHolders.remove(holder.entry.type);
        }
        if (holder.scrollListener != null) {
            holder.itemsView.removeOnScrollListener(holder.scrollListener);
            holder.scrollListener = null;
        }
        holder.itemsView.removeCallbacks(holder.restoreRunnable);
        holder.layoutManager.stickyEnabled = true;
        holder.pendingPosition = RecyclerView.NO_POSITION;
        holder.entry = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int indexOfSection(FilmKey type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    // Rebinde directement la section si son holder est attaché, sinon notifie l'adapter
    public void refreshSection(FilmKey type) {
        int position = indexOfSection(type);
        if (position != -1) {
            GlobalSearchSectionViewHolder holder = activeHolders.get(type);
            // The direct rebind is used only while the registered holder is still bound at this
            // section's position; a holder showing another position falls back to
            // notifyItemChanged.
            if (holder != null && holder.getBindingAdapterPosition() == position) {
                holder.bind(items.get(position));
            } else {
                notifyItemChanged(position);
            }
        }
    }

    public void scrollToItemAndFocus(RecyclerView parentRv, int itemIndex, int resultIndex) {
        if (itemIndex < 0 || itemIndex >= items.size()) return;

        RecyclerView.LayoutManager lm = parentRv.getLayoutManager();
        // With a LinearLayoutManager the section is placed itemSpacingPx below the top; other
        // layout managers only scroll it into view.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(itemIndex, itemSpacingPx);
        } else {
            parentRv.scrollToPosition(itemIndex);
        }

        // Right after a scroll the target row may not be laid out yet, so
        // findViewHolderForAdapterPosition can return null. In that case the selection is retried
        // through a posted FocusRetryRunnable, which is given a one-element counter array starting
        // at 0.
        RecyclerView.ViewHolder vh = parentRv.findViewHolderForAdapterPosition(itemIndex);
        if (vh instanceof GlobalSearchSectionViewHolder) {
            ((GlobalSearchSectionViewHolder) vh).selectItem(resultIndex);
        } else {
            final int[] frames = {0};
            parentRv.post(new FocusRetryRunnable(this, parentRv, itemIndex, resultIndex, frames));
        }
    }

    public boolean handleFocusMove(RecyclerView parentRv, int direction) {
        // A direction of 0, an empty list, or focus outside any section holder all return false.
        if (direction == 0 || items.isEmpty()) return false;

        View focused = parentRv.findFocus();
        androidx.navigation.IntPair pos = null;

        if (focused != null) {
            RecyclerView.ViewHolder vh = parentRv.findContainingViewHolder(focused);
            if (vh instanceof GlobalSearchSectionViewHolder) {
                GlobalSearchSectionViewHolder holder = (GlobalSearchSectionViewHolder) vh;
                int itemIndex = holder.getBindingAdapterPosition();
                if (itemIndex != RecyclerView.NO_POSITION && itemIndex < items.size()) {
                    int resultIndex = holder.getFocusedPosition();
                    // With no focused result, the first visible one is used, or 0 if the row shows
                    // none. Example: focus on result 4 of section 1 stores 4 for that section's
                    // type, and then moveFocus(parentRv, 1, 4, direction) runs.
                    if (resultIndex == RecyclerView.NO_POSITION) {
                        resultIndex = holder.layoutManager.findFirstVisibleItemPosition();
                        if (resultIndex == RecyclerView.NO_POSITION) resultIndex = 0;
                    }

                    // Mémorise la position du résultat focusé pour cette section
                    SearchEntry entry = items.get(itemIndex);
                    if (entry != null) {
                        FilmKey sectionType = entry.type;
                        if (sectionType != null && resultIndex >= 0) {
                            scrollPositions.put(sectionType, resultIndex);
                        }
                    }
                    pos = new androidx.navigation.IntPair(itemIndex, resultIndex);
                }
            }
        }

        return pos != null && moveFocus(parentRv, pos.a, pos.b, direction);
    }

    public boolean moveFocus(RecyclerView parentRv, int currentSectionIndex, int currentResultIndex, int direction) {
        if (direction == 0 || currentSectionIndex < 0 || currentSectionIndex >= items.size())
            return false;
        // Only the sign of direction counts: any negative value moves up one section and any
        // positive value moves down. Null or empty sections are skipped, and running past either
        // end returns false.
        int step = direction < 0 ? -1 : 1;
        int index = currentSectionIndex;
        while (true) {
            index += step;
            if (index < 0 || index >= items.size()) {
                index = -1;
                break;
            }
            SearchEntry entry = items.get(index);
            if (entry != null && entry.results.size() > 0) {
                break;
            }
        }
        if (index == -1) return false;

        SearchEntry target = items.get(index);
        if (target == null || target.results.size() <= 0) {
            return false;
        }
        Integer index1 = scrollPositions.get(target.type);
        // The target column is the one remembered for the target section, or else the current
        // index. Example: with sections A (5 results), B (0) and C (3), moving down from A at
        // index 2 skips B and lands on C at index 2 when C has no stored position.
        int targetPosition = (index1 != null && index1 >= 0) ? index1 : currentResultIndex;
        scrollToItemAndFocus(parentRv, index, targetPosition);
        return true;
    }

    public boolean focusFirstSection(RecyclerView parentRv) {
        for (int i = 0; i < items.size(); i++) {
            SearchEntry entry = items.get(i);
            if (entry != null && entry.results.size() > 0) {
                scrollToItemAndFocus(parentRv, i, 0);
                return true;
            }
        }
        return false;
    }

    public void setCompactMode(boolean compactMode) {
        // Nested adapters get showSubtitles equal to compactMode and are rebound only where the
        // value differs; the outer notify rebinds the section rows as well.
        if (compact == compactMode) return; // No change

        compact = compactMode;

        // Forcer la mise à jour visuelle de tous les holders actifs existants
        for (GlobalSearchSectionViewHolder holder : activeHolders.values()) {
            if (holder != null) {
                // On agit directement sur l'adapter imbriqué
                if (holder.itemsAdapter.showSubtitles != compactMode) {
                    holder.itemsAdapter.showSubtitles = compactMode;
                    // On utilise notifyDataSetChanged sur l'adapter imbriqué pour forcer le rebind
                    // et donc l'affichage/masquage des labels
                    holder.itemsAdapter.notifyDataSetChanged();
                }
            }
        }
        // Notifier l'adapter principal au cas où, bien que cela ne mette pas à jour les sous-listes
        notifyDataSetChanged();
    }

    /** Receives clicked results; when null the adapter opens them itself. */
    public SearchResultHandler listener;

    public void setOnResultClickListener(SearchResultHandler listener) {
        this.listener = listener;
    }

    /** Opens a clicked result through the search screen (actor page, details or player). */
    public void openResult(Object item) {
        // Goes straight to the activity's openItem; the listener field is not consulted here.
        activity.openItem(item);
    }

    /** Paging callback of the sections (its delegate is the activity). */
    public SectionPageCallback getHistoryManager() {
        return callback;
    }

    /** A section started loading its next page: its row is rebound to show it. */
    public void showSectionLoading(FilmKey key) {
        refreshSection(key);
    }

    /** A film still misses the details the provider's vod info fills (plot, genre, cast). */
    public static boolean isIncomplete(com.albevo.wave_iptv.FilmEntity film) {
        // A null film counts as complete; otherwise a null or empty plot, genre or cast makes it
        // incomplete. Example: plot 'x', genre '' and cast 'y' gives true.
        return film != null && (android.text.TextUtils.isEmpty(film.plot)
                || android.text.TextUtils.isEmpty(film.genre)
                || android.text.TextUtils.isEmpty(film.cast));
    }

    /** The search screen this adapter shows its sections on, as an observable value. */
    public androidx.lifecycle.MutableLiveData<Object> getScreenState() {
        // Each call builds a new MutableLiveData holding the activity, so two callers never share
        // one instance.
        return new androidx.lifecycle.MutableLiveData<>(activity);
    }
}
