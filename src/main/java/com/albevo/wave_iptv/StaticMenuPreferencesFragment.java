/*
 * Shows the static menu sections as rows and lets the user hide sections or reorder them, saving
 * each change through SettingsProvider. The shared `items` list is rebuilt from a FilmFilter by
 * `buildMenuItems` whenever preferences load or are reset, and every change to it is followed by
 * an adapter notify call. Hiding goes through `setItemChecked`, which writes straight into the
 * filter's hidden-id set. Reordering is a small state machine on `movingIndex`: `beginMove` enters
 * move mode and snapshots the rows, `moveSection` shifts the selected row, and calling `beginMove`
 * again on the same row saves the order. `finishMove(true)` instead restores the snapshot.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui.MenuItem2;
import app.ui.OptionsAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import app.prefs.FilmFilter;

import app.util.AppUtils;
import app.util.SettingsProvider;

public class StaticMenuPreferencesFragment extends Fragment {

    /**
     * Rows shown by the adapter. The list is cleared and refilled in place rather than replaced,
     * so the same instance passed to the adapter stays current.
     */
    public final ArrayList<MenuItem2> items = new ArrayList<>();
    public OptionsAdapter sectionAdapter;
    public RecyclerView recyclerView;
    public Button resetButton;

    public FilmFilter menuPreferences;

    /**
     * Current position of the row being moved, or -1 when no move is in progress. It follows the
     * row as `moveSection` shifts it.
     */
    public int movingIndex = -1;
    /**
     * Per-item copy of the rows taken when a move starts, restored on cancel. It is null outside a
     * move.
     */
    public ArrayList<MenuItem2> savedItems;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_static_menu_preferences, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewStaticMenuSections);
        resetButton = view.findViewById(R.id.buttonStaticMenuReset);

        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setStickyActivationOffset(4);
        layoutManager.setStickyActivationAnchor(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        sectionAdapter = new OptionsAdapter(items, this);
        recyclerView.setAdapter(sectionAdapter);

        // Reset replaces the stored preferences with the defaults returned by SettingsProvider,
        // then rebuilds every row from them.
        if(resetButton != null) {
            resetButton.setOnClickListener(v -> {
                menuPreferences = SettingsProvider.resetToDefault(requireContext());

                items.clear();
                items.addAll(buildMenuItems(menuPreferences));
                sectionAdapter.notifyDataSetChanged();
                updateResetButtonState();
            });
        }

        // Must run after the adapter is created above, because `loadPreferences` calls
        // `notifyDataSetChanged` on it.
        loadPreferences();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads from storage so changes saved elsewhere are shown. On first display this repeats
        // the load done in `onCreateView`.
        loadPreferences();
    }

    /**
     * The profile row comes first, followed by the stored sections in their saved order.
     * "settings" cannot be hidden, and only "history" gets a suffix. Arguments follow (id, title,
     * suffix, hidden, toggleable, movable), as the copy in `beginMove` shows.
     */
    public final ArrayList<MenuItem2> buildMenuItems(FilmFilter preferences) {
        ArrayList<MenuItem2> result = new ArrayList<>();
        // Works on a copy of the hidden ids, so building rows never changes the preferences' own
        // set.
        HashSet<String> selectedIds = new HashSet<>((HashSet<String>) preferences.hiddenIds);

        // The profile entry is always first and cannot be moved
        result.add(new MenuItem2(
                "profile",
                getString(getTitleResId("profile")),
                null,
                selectedIds.contains("profile"),
                true, false
        ));

        for (String id : (ArrayList<String>) preferences.getSections()) {
            result.add(new MenuItem2(
                    id,
                    getString(getTitleResId(id)),
                    "history".equals(id)
                            ? getString(R.string.prefs_static_menu_history_suffix)
                            : null,
                    selectedIds.contains(id),
                    !"settings".equals(id),
                    true
            ));
        }
        return result;
    }

    /**
     * Unknown ids fall through to the profile title. For example, "search" gives `ui_search`,
     * while an unlisted "foo" gives `text_profil`.
     */
    public static int getTitleResId(String id) {
        switch (id) {
            case "mywave":
                return R.string.ui_my_wave;
            case "tv":
                return R.string.ui_tv;
            case "films":
                return R.string.ui_movies;
            case "series":
                return R.string.ui_series;
            case "favorites":
                return R.string.ui_favorites;
            case "history":
                return R.string.ui_history;
            case "search":
                return R.string.ui_search;
            case "settings":
                return R.string.ui_parametres;
            case "profile":
            default:
                return R.string.text_profil;
        }
    }

    public final void loadPreferences() {
        // Skips the reload when detached, since `requireContext` would throw.
        if (!isAdded()) return;
        menuPreferences = SettingsProvider.getStaticMenuPreferences(requireContext());
        items.clear();
        items.addAll(buildMenuItems(menuPreferences));
        sectionAdapter.notifyDataSetChanged();
        updateResetButtonState();
    }

    /**
     * A true `checked` hides the row's section. While a move is active, and for rows that cannot
     * be toggled, the row is only redrawn, so its display reverts to its unchanged state.
     */
    public final void setItemChecked(int position, boolean disableMove) {
        if (!isAdded() || menuPreferences == null || position < 0 || position >= items.size()) return;
        if (movingIndex != -1) { sectionAdapter.notifyItemChanged(position); return; }
        MenuItem2 item = items.get(position);
        boolean toggleable = item.toggleable;
        if (!toggleable) { sectionAdapter.notifyItemChanged(position); return; }
        boolean checked = !disableMove;
        String id = item.id;
        // At least one of the tv, films and series categories has to stay visible
        if (checked && ("tv".equals(id) || "films".equals(id) || "series".equals(id))) {
            // With "tv" and "films" already hidden, hiding "series" makes all three flags true, so
            // it is refused with a toast. With only "films" hidden, hiding "tv" leaves `series`
            // false and is allowed. Un-hiding is never blocked.
            HashSet<String> ids = new HashSet<>((HashSet<String>) menuPreferences.hiddenIds);
            boolean tv = ids.contains("tv") || "tv".equals(id);
            boolean movies = ids.contains("films") || "films".equals(id);
            boolean series = ids.contains("series") || "series".equals(id);
            if (tv && movies && series) { AppUtils.makeToastFromResource(requireContext(), R.string.toast_static_menu_keep_one_category, Toast.LENGTH_SHORT).show(); sectionAdapter.notifyItemChanged(position); return; }
        }
        // Updates both the row and the preferences' real hidden set, not a copy, then saves the
        // whole filter.
        item.hidden = checked;
        HashSet<String> selectedIds = (HashSet<String>) menuPreferences.hiddenIds;
        if (checked) selectedIds.add(id); else selectedIds.remove(id);
        SettingsProvider.setStaticMenuPreferences(requireContext(), menuPreferences);
        sectionAdapter.notifyItemChanged(position);
        updateResetButtonState();
    }

    /**
     * Reset is enabled when the order differs from the default or anything is hidden. For example,
     * the default order with "search" hidden gives enabled, and the default order with nothing
     * hidden gives disabled.
     */
    public final void updateResetButtonState() {
        if (resetButton == null || menuPreferences == null) return;
        ArrayList<String> sections = menuPreferences.getSections();
        boolean defaultOrder = SettingsProvider.DEFAULT_STATIC_MENU_ORDER.equals(sections);
        boolean emptySelection = new HashSet<>((HashSet<String>) menuPreferences.hiddenIds).isEmpty();
        resetButton.setEnabled(!defaultOrder || !emptySelection);
    }

    // Starts move mode on a movable item, or saves the new order when the moving item is selected again
    public final void beginMove(int position) {
        // Rows that cannot move (the profile row) are ignored entirely, even as a confirming
        // press.
        if (position < 0 || position >= items.size()) return;
        if (!items.get(position).movable) return;

        if (movingIndex != -1) {
            // Only pressing the moving row again saves. A press on any other movable row during a
            // move does nothing.
            if (movingIndex == position && isAdded() && menuPreferences != null) {
                // Rebuilds the section order from the current rows, leaving out the profile row,
                // which is not stored in the sections list.
                ArrayList<String> reorderedSections = new ArrayList<>();
                for (MenuItem2 item : items) {
                    if (!"profile".equals(item.id)) {
                        reorderedSections.add(item.id);
                    }
                }
                // Overwrites the filter's sections list in place before saving it.
                ArrayList<String> sections = (ArrayList<String>) menuPreferences.sections;
                sections.clear();
                sections.addAll(reorderedSections);
                SettingsProvider.setStaticMenuPreferences(requireContext(), menuPreferences);
                // Keeps the new order. The reset button is re-evaluated afterwards because the
                // order may now differ from the default.
                finishMove(false);
                updateResetButtonState();
            }
        }
        else {
            if (position >= 0 && position < items.size() && movingIndex != position) {
                // Copy of the items, restored if the move is cancelled
                ArrayList<MenuItem2> snapshot = new ArrayList<>(items.size());
                for (MenuItem2 item : items) {
                    // Copies each item, not just the list, so the snapshot keeps the field values
                    // of this moment.
                    snapshot.add(new MenuItem2(item.id, item.title, item.suffix, item.hidden, item.toggleable, item.movable));
                }
                savedItems = snapshot;
                movingIndex = position;
                sectionAdapter.setSelection(position);
            }
        }
    }

    /**
     * Does nothing outside move mode. A cancel restores the snapshot; otherwise the current order
     * stays. Both paths redraw the rows and clear the move state.
     */
    public final void finishMove(boolean cancelled) {
        if (movingIndex == -1) return;

        if (cancelled && savedItems != null) {
            items.clear();
            items.addAll(savedItems);
            sectionAdapter.notifyDataSetChanged();
        }
        else {
            sectionAdapter.notifyDataSetChanged();
        }
        savedItems = null;
        movingIndex = -1;
        sectionAdapter.setSelection(-1);
    }

    /**
     * Returns false when not in move mode, when `sourcePosition` is not the moving row, or when no
     * movable row lies in the `delta` direction.
     */
    public final boolean moveSection(int sourcePosition, int delta) {
        if (movingIndex == -1 || movingIndex != sourcePosition) return false;

        // Skip items that cannot be moved
        int targetPosition = sourcePosition + delta;
        // Steps over rows that cannot move. For example, moving row 1 with delta -1 reaches row 0
        // (profile, not movable), steps to -1, and returns false, so nothing can pass the profile
        // row.
        while (targetPosition >= 0 && targetPosition < items.size()) {
            if (items.get(targetPosition).movable) break;
            targetPosition += delta;
        }
        if (targetPosition < 0 || targetPosition >= items.size()) return false;

        if (sourcePosition >= 0 && targetPosition >= 0 && sourcePosition < items.size() && targetPosition < items.size()) {
            MenuItem2 item = items.remove(sourcePosition);
            items.add(targetPosition, item);
            sectionAdapter.notifyItemMoved(sourcePosition, targetPosition);
            // Tracks the row so the next call, made with its new position, passes the check at the
            // top.
            movingIndex = targetPosition;
            sectionAdapter.setSelection(targetPosition);
        }
        return true;
    }

}
