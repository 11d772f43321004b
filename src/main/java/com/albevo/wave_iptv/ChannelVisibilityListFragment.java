/*
 * Shows the channels of one group in a list and lets the user hide or show them, move them, sort
 * them alphabetically and reset names or order; changes go to the database through a single-thread
 * executor. The `channels` list is owned here and shared by reference with the adapter, so every
 * change to it is followed by an adapter notify call. `selectedPosition` marks move mode: while it
 * is not -1, visibility toggles are refused and `cancelChanges` ends the mode, optionally copying
 * `savedChannels` back. `onCreate` must run before `onCreateView`, since the view setup uses the
 * DAOs, the executor and the shared sort ViewModel. `reloadChannels` needs both a group id and a
 * playlist id.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.media3.datasource.cache.MultiComparator;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ChannelEntry;
import app.ui.EntryComparator;
import app.ui.ChannelOrderSaveTask;
import app.ui.ChannelVisibilityClickListener2;
import app.ui.ChannelVisibilityTask;
import app.ui.ClickHandler3;
import app.ui.FragmentObserver;
import app.ui.GroupSelection;
import app.ui.OptionsAdapter;
import app.ui.SortOrder;
import app.ui.TaskRunnable;

import app.sync.GroupDaoImpl;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui2.DialogUtils;

import androidx.lifecycle.ViewModelProvider;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;

import app.util.AppUtils;

public class ChannelVisibilityListFragment extends Fragment {

    // Comparateur utilisé quand aucun tri alphabétique n'est demandé
    public static final MultiComparator ORIGINAL_ORDER_COMPARATOR = new MultiComparator(18);

    /**
     * Must match the "arg_group_id" key that `ChannelVisibilityManagementFragment.selectGroup`
     * writes into the arguments.
     */
    private static final String ARG_GROUP_ID = "arg_group_id";

    public RecyclerView recyclerView;
    public OptionsAdapter adapter;
    /**
     * The adapter holds this same list object, so replace its contents with clear/addAll and never
     * reassign the field.
     */
    public final ArrayList<ChannelEntry> channels = new ArrayList<>();
    /**
     * Backup copied back by `cancelChanges(true)` when non-null; `cancelChanges` resets it to null
     * each time it ends move mode.
     */
    public ArrayList<ChannelEntry> savedChannels = null;

    public ChaineTVDao chaineTvDao;
    public GroupDao groupDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public ChaineFavoriteDao chaineFavoriteDao;
    public SessionManager repository;
    public SubscriptionManager preferences;
    public ExecutorService executor;
    public AppDatabase database;

    public long groupId;
    /**
     * -1 means no playlist is known, and `reloadChannels` then clears the list instead of loading.
     */
    public long playlistId = -1;
    public long sourceId = -1;

    public Button toggleAllButton;
    public Button resetOrderButton;
    public Button resetNamesButton;
    public Button alphabeticalSortButton;

    /** ViewModel partagé contenant l'ordre de tri de chaque groupe. */
    public ChannelVisibilitySortViewModel sortViewModel;

    /**
     * The parent assigns this before committing the fragment; it stays null when the fragment is
     * created any other way, hence the null checks around help-text updates.
     */
    public ChannelVisibilityManagementFragment managementFragment;

    // État unifié : -1 = aucun drag en cours, >=0 = position drag
    public int selectedPosition = -1;

    /**
     * While true, `updateToggleAllButton` keeps the toggle-all button disabled.
     */
    public boolean isProcessing = false;
    /**
     * In `saveOrder`, selects the custom-group-entry branch instead of the per-channel position
     * update.
     */
    public boolean isCustomGroupOrder = false;
    /**
     * Recomputed by `reloadChannels` from the group id on each reload.
     */
    public boolean isFavoritesGroup = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument leaves -1, which `reloadChannels` treats as "no group".
            groupId = getArguments().getLong(ARG_GROUP_ID, -1);
        }
        database = AppDatabase.getInstance(requireContext());
        chaineTvDao = database.getChaineTVDao();
        groupDao = database.getGroupDao();
        customGroupEntryDao = database.getCustomGroupEntryDao();
        chaineFavoriteDao = database.getChaineFavoriteDao();
        repository = SessionManager.getInstance(requireContext());
        preferences = SubscriptionManager.getInstance(requireContext());
        // A single worker runs saves and loads one at a time in submission order; `onDestroy`
        // shuts it down.
        executor = Executors.newSingleThreadExecutor();

        // ViewModel partagé avec le parent (ChannelVisibilityManagementFragment).
        Fragment parent = getParentFragment();
        // Scoping to the parent gives every child list the parent's instance, so a group's sort
        // order survives the child being replaced when tabs change.
        sortViewModel = parent != null
                ? (ChannelVisibilitySortViewModel) new ViewModelProvider(parent).get(ChannelVisibilitySortViewModel.class)
                : (ChannelVisibilitySortViewModel) new ViewModelProvider(this).get(ChannelVisibilitySortViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_visibility_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewChannels);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllChannels);
        resetOrderButton = view.findViewById(R.id.buttonResetOriginalOrder);
        resetNamesButton = view.findViewById(R.id.buttonResetOriginalNames);
        alphabeticalSortButton = view.findViewById(R.id.buttonAlphabeticalSort);
        if (toggleAllButton != null) DialogUtils.styleButton(toggleAllButton);
        if (resetOrderButton != null) DialogUtils.styleButton(resetOrderButton);
        if (resetNamesButton != null) DialogUtils.styleButton(resetNamesButton);
        if (alphabeticalSortButton != null) DialogUtils.styleButton(alphabeticalSortButton);

        StickyFocusLinearLayoutManager layoutManager =
                new StickyFocusLinearLayoutManager(requireContext());
        layoutManager.setAnchorType(4);
        layoutManager.setAnchorOffsetRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new OptionsAdapter(channels, this);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            // Ajuste les durées de l'animateur d'items
            animator.setChangeDuration(0L);
            animator.setMoveDuration(150L);
            if (animator instanceof androidx.recyclerview.widget.DefaultItemAnimator) {
                ((androidx.recyclerview.widget.DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }

        // Unlike the sort button, these three buttons are used without a null check, so the layout
        // must contain them.
        toggleAllButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 0));
        resetOrderButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 1));
        resetNamesButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 2));
        if (alphabeticalSortButton != null) {
            alphabeticalSortButton.setOnClickListener(new ChannelVisibilityClickListener2(this, 3));
        }

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed, even
        // though the fragment itself may live on.
        repository.playlistIdLiveData.observe(getViewLifecycleOwner(),
                new FragmentObserver(this, 0));
        // Runs before any channels are loaded; with an empty list both reset buttons end up GONE.
        updateButtonVisibility();

        // Observe l'ordre de tri du groupe dans le ViewModel partagé.
        if (sortViewModel == null) {
            if (alphabeticalSortButton != null) alphabeticalSortButton.setText(R.string.button_channel_sort_alpha_az);
        } else {
            // `getSortState` creates a NONE entry on first use, and because that LiveData starts
            // with a value, the observer is called once with the stored order when it becomes
            // active.
            sortViewModel.getSortState(groupId).observe(getViewLifecycleOwner(),
                    new FragmentObserver(this, 1));
        }

        return view;
    }

    public final void updateSortButton() {
        if (alphabeticalSortButton != null)
            alphabeticalSortButton.setEnabled(!channels.isEmpty());
    }

    public final void updateToggleAllButton() {
        if (toggleAllButton == null) return;
        boolean hasHidden = hasHiddenChannels();
        // An empty list disables the button even when nothing is processing.
        toggleAllButton.setEnabled(!isProcessing && !channels.isEmpty());
        toggleAllButton.setText(hasHidden
                ? R.string.button_channel_toggle_all_hide
                : R.string.button_channel_toggle_all_show);
    }

    /**
     * Trie la liste, met à jour l'adapter, scrolle en haut si demandé et,
     * pour un tri alphabétique, sauvegarde l'ordre en arrière-plan.
     */
    public final void sortChannels(SortOrder sortOrder, boolean scrollToTop) {
        // For an empty list the adapter is still notified so stale rows disappear, and nothing is
        // saved.
        if (channels.isEmpty()) { updateSortButton(); adapter.notifyDataSetChanged(); return; }
        // Sorting during move mode ends it without restoring the backup, so the sort starts from
        // the current arrangement.
        if (selectedPosition != -1) cancelChanges(false);
        Comparator<ChannelEntry> comparator;
        if (sortOrder == SortOrder.ALPHA_ASC) {
            Collator col = Collator.getInstance(Locale.getDefault());
            // With PRIMARY strength, "a", "A" and "à" compare as equal.
            col.setStrength(Collator.PRIMARY); // insensible aux accents et à la casse
            comparator = new EntryComparator(col, 0);
        } else if (sortOrder == SortOrder.ALPHA_DESC) {
            Collator col = Collator.getInstance(Locale.getDefault());
            col.setStrength(Collator.PRIMARY);
            comparator = new EntryComparator(col, 0).reversed();
        } else {
            // Any order other than the two alphabetical ones, NONE included, uses this comparator.
            comparator = ORIGINAL_ORDER_COMPARATOR;
        }
        // `Collections.sort` is stable, so entries that compare equal keep their relative order.
        Collections.sort(channels, comparator);
        // Synchronise l'index visuel uniquement en tri alphabétique
        if (sortOrder == SortOrder.ALPHA_ASC || sortOrder == SortOrder.ALPHA_DESC) {
            // Positions are rewritten only for alphabetical sorts. Example: ["b", "a"] sorted A–Z
            // gives a.position = 0 and b.position = 1, which `updateButtonVisibility` then
            // compares with `originalPosition`.
            for (int i = 0; i < channels.size(); i++) channels.get(i).position = i;
        }
        adapter.notifyDataSetChanged();
        if (scrollToTop && recyclerView != null) recyclerView.scrollToPosition(0);
        updateSortButton();
        // Sauvegarde BDD de l'ordre alphabétique
        if (sortOrder == SortOrder.ALPHA_ASC || sortOrder == SortOrder.ALPHA_DESC) {
            if (!channels.isEmpty()) {
                // The save is queued after the UI update, so the list redraws at once and the
                // database write follows on the worker thread.
                executor.execute(new ChannelOrderSaveTask(this, false, null, 0));
            }
        }
    }

    /** Vérifie l'abonnement premium ; sinon affiche l'invitation premium et retourne false. */
    public final boolean ensurePremium() {
        // The premium flag is read directly from shared preferences; an absent key counts as not
        // premium.
        if (preferences != null && preferences.sharedPreferences.getBoolean("remotePremiumActive", false)) return true;
        AppUtils.requirePremium(requireActivity(),
                getString(R.string.menu_gestion_des_chaines),
                new ClickHandler3(this, 16));
        return false;
    }

    public final void cancelChanges(boolean restoreBackup) {
        // Outside move mode this does nothing, so repeated calls are harmless.
        if (selectedPosition == -1) return;
        // With `restoreBackup` false, or with no backup present, the current reordered list is
        // kept and only redrawn.
        if (restoreBackup && savedChannels != null) {
            channels.clear();
            channels.addAll(savedChannels);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        savedChannels = null;
        selectedPosition = -1;
        adapter.setSelection(-1);
        if (managementFragment != null) {
            managementFragment.setHelpText(R.string.help_channel_visibility_default);
            if (managementFragment.helpContainer != null)
                managementFragment.helpContainer.setActivated(false);
        }
        updateButtonVisibility();
    }

    /** Focus le premier bouton visible et actif dans l'ordre : order → sort → names → toggle. */
    public final void focusFirstButton() {
        // The reset buttons are tested by visibility, but the sort button is tested with
        // `isEnabled`, because it is never hidden, only disabled when the list is empty.
        if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE)
            resetOrderButton.requestFocus();
        else if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled())
            alphabeticalSortButton.requestFocus();
        else if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE)
            resetNamesButton.requestFocus();
        else if (toggleAllButton != null)
            toggleAllButton.requestFocus();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // `shutdownNow` interrupts a running task and drops any queued saves or loads.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }

    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void reloadChannels() {
        // The id -999 marks the favourites group, the same value the parent uses as its initial
        // `currentGroupId`.
        isFavoritesGroup = (groupId == -999L);
        // Example: groupId -1 (no argument) or playlistId -1 clears the list and refreshes the
        // buttons synchronously, with no background task.
        if ((groupId <= 0 && !isFavoritesGroup) || playlistId == -1) {
            channels.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            isCustomGroupOrder = false;
            updateToggleAllButton();
            updateButtonVisibility();
            updateSortButton();
            return;
        }
        // The load runs on the worker thread and is queued behind any pending saves.
        executor.execute(new ChannelVisibilityTask(this, isFavoritesGroup, 1));
    }

    public final void moveChannel(int fromPos, int toPos) {
        // Either index outside 0..size-1 makes the move a silent no-op.
        if (fromPos < 0 || fromPos >= channels.size()
                || toPos < 0 || toPos >= channels.size()) return;
        // Remove followed by insert matches `notifyItemMoved`: [A,B,C] moved 0→2 gives [B,C,A].
        ChannelEntry moved = channels.remove(fromPos);
        channels.add(toPos, moved);
        adapter.notifyItemMoved(fromPos, toPos);
        // The selection follows the moved item, so the next move starts from where the item
        // landed.
        selectedPosition = toPos;
        adapter.setSelection(toPos);
    }

    // ══════════════════════════════════════════════════════════
    //  Interaction
    // ══════════════════════════════════════════════════════════

    public final void showPremiumHelp() {
        if (managementFragment != null) {
            managementFragment.setHelpText(R.string.help_channel_visibility_premium);
            if (managementFragment.helpContainer != null)
                managementFragment.helpContainer.setActivated(true);
        }
    }

    public final void resetHelp() {
        if (managementFragment != null) {
            if (managementFragment.helpContainer != null)
                managementFragment.helpContainer.setActivated(false);
            managementFragment.setHelpText(R.string.help_channel_visibility_default);
        }
    }

    public final void toggleChannelVisibility(int position, boolean hidden) {
        if (position < 0 || position >= channels.size()) return;
        // Without premium, the row is rebound so its control returns to the stored state, and the
        // premium help text is shown.
        if (!ensurePremium()) { showPremiumHelp(); adapter.notifyItemChanged(position); return; }
        // In move mode, visibility changes are refused and the row is rebound to undo the visual
        // toggle.
        if (selectedPosition != -1) { adapter.notifyItemChanged(position); return; }

        ChannelEntry entry = channels.get(position);
        // `hidden` is the state before the click; the entry takes the opposite value.
        boolean willHidden = !hidden;
        entry.isHidden = willHidden;
        adapter.notifyItemChanged(position);
        updateToggleAllButton();
        updateButtonVisibility();
        resetHelp();
        // Memory and UI are updated first, then the database write is queued with the new value.
        executor.execute(new TaskRunnable(this, entry, willHidden, 0));
        int msgId = willHidden ? R.string.toast_channel_hidden_single : R.string.toast_channel_shown_single;
        AppUtils.makeToastFromResource(requireContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * DAO calls run on the calling thread, and each entry's position becomes its 0-based index in
     * the current list.
     */
    public final void saveOrder() {
        if (isFavoritesGroup) {
            if (chaineFavoriteDao != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelEntry e = channels.get(i);
                    chaineFavoriteDao.updateFavoritePosition(e.channelId, i, sourceId, playlistId);
                    e.position = i;
                }
                // `requireContext` throws if the fragment has been detached by the time this runs.
                GroupDaoImpl.getInstance(requireContext().getApplicationContext()).requestGeneralPush();
            }
        } else if (isCustomGroupOrder) {
            if (customGroupEntryDao != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelEntry e = channels.get(i);
                    Long entryId = e.originalChannelId;
                    // Entries without an `originalChannelId` skip the DAO call but still receive
                    // their new local position.
                    if (entryId != null)
                        customGroupEntryDao.deleteByType(i, entryId);
                    e.position = i;
                }
            } else {
                // Without a DAO only the in-memory positions change.
                for (int i = 0; i < channels.size(); i++) channels.get(i).position = i;
            }
        } else {
            for (int i = 0; i < channels.size(); i++) {
                ChannelEntry e = channels.get(i);
                chaineTvDao.updatePosition(e.channelId, i, sourceId, playlistId);
                e.position = i;
            }
        }
    }

    /**
     * Restaure le focus sur la RecyclerView uniquement si le nav rail n'a pas pris le focus.
     * On remonte la hiérarchie des parents de la vue qui a le focus.
     */
    public final void restoreFocus() {
        // The `isAdded` guard protects `requireActivity`, which throws once the fragment is
        // detached.
        if (isAdded()) {
            View focused = requireActivity().getCurrentFocus();
            View navView = requireActivity().findViewById(R.id.nav_view);
            if (focused != null && navView != null) {
                View v = focused;
                // Walks up from the focused view; the loop stops at the top of the tree, where the
                // parent is no longer a View.
                while (v != null) {
                    if (v == navView) return; // le nav a le focus, on ne touche pas
                    if (!(v.getParent() instanceof View)) break;
                    v = (View) v.getParent();
                }
            }
        }
        // Focuses the first attached row, or the RecyclerView itself when no rows exist.
        if (recyclerView != null && recyclerView.getChildCount() != 0)
            recyclerView.getChildAt(0).requestFocus();
        else
            recyclerView.requestFocus();
    }

    /**
     * Diffuse un broadcast local signalant que les métadonnées des chaînes
     * du groupe courant ont changé.
     */
    public final void notifyMetadataChanged() {
        // A detached fragment has no context for the broadcast manager, so nothing is sent.
        if (!isAdded()) return;
        GroupSelection.setSelectedGroup(groupId);
        Intent broadcast = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
        broadcast.putExtra("extra_playlist_id", playlistId);
        broadcast.putExtra("extra_group_id", groupId);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(broadcast);
    }

    /** Retourne true si au moins un canal de la liste n'est pas masqué. */
    public final boolean hasHiddenChannels() {
        if (channels.isEmpty()) return false;
        for (ChannelEntry e : channels) {
            if (!e.isHidden) return true;
        }
        return false;
    }

    /** Réévalue la visibilité de Reset Order et Reset Names.
     *  Si le bouton masqué avait le focus, le focus est transféré au premier bouton actif. */
    public final void updateButtonVisibility() {
        // Before `onCreateView` has found the buttons there is nothing to update.
        if (resetOrderButton == null || resetNamesButton == null) return;

        boolean hasRenamed   = false;
        boolean hasMoved     = false;
        for (ChannelEntry e : channels) {
            // The loop stops as soon as both flags are set. Example: one entry with position 3 and
            // originalPosition 1 makes hasMoved true.
            if (!hasMoved   && e.position != e.originalPosition) hasMoved   = true;
            if (!hasRenamed && e.isRenamed)    hasRenamed   = true;
            if (hasMoved && hasRenamed) break;
        }

        resetOrderButton.setVisibility(hasMoved              ? View.VISIBLE : View.GONE);
        resetNamesButton.setVisibility(hasRenamed ? View.VISIBLE : View.GONE);

        // A button switched to GONE loses focus, so focus moves to the first button still usable.
        View focused = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (!hasMoved && focused == resetOrderButton)
            focusFirstButton();
        else if (!hasRenamed && focused == resetNamesButton)
            focusFirstButton();

        updateSortButton();
    }

    /** A confirmation dialog closed: the help text and focus return to the list screen. */
    public final void onDialogDismissed() {
        // Skipped when detached, because `restoreFocus` and `resetHelp` rely on the attached
        // activity and views.
        if (!isAdded()) return;
        resetHelp();
        restoreFocus();
    }
}
