package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.KeyEventHandler;
import ui.OnTabSelectedListener;
import app.ui.SelectableListAdapter;
import ui.ViewRunnable;
import app.ui.ObserverCallback;
import app.bridge.TaggedHolder;
import app.auth.SubscriptionManager;

import java.util.Arrays;
import java.util.List;

/**
 * Hosts three content tabs (films, series, TV channels) plus a fourth entry that opens the custom
 * group screen. The titles must stay in that order, because index 3 is handled separately in
 * onTabSelected.
 */
public class GroupManagementFragment extends Fragment implements OnTabSelectedListener {

    public RecyclerView tabsRecycler;
    public SelectableListAdapter tabsAdapter;
    public List<String> tabTitles;
    /**
     * Matches the "type" argument given to GroupListFragment. It never holds 3, because that entry
     * opens another screen.
     */
    public int selectedTab = 0; // 0 = VOD, 1 = Series, 2 = Live
    public TextView helpText;
    public SubscriptionManager dataHolder;
    public boolean listenerAttached = false;
    public GroupListFragment groupListFragment;

    /**
     * Handed to every new GroupListFragment. GroupListFragment.setReordering casts it and its
     * payload to reach updateHelpText here.
     */
    public final TaggedHolder groupChangeListener =
            new TaggedHolder(this, 17);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_management, container, false);

        // Initialiser la liste des titres d'onglets
        tabTitles = Arrays.asList(
                getString(R.string.tab_films),
                getString(R.string.tab_series),
                getString(R.string.tab_chaines_tv),
                getString(R.string.group_action_manage_custom_groups)
        );

        // Initialiser les vues
        tabsRecycler = view.findViewById(R.id.tabsRecyclerView);
        FrameLayout container2 = view.findViewById(R.id.fragmentContainer);
        helpText = view.findViewById(R.id.tvHelpInfo);
        // If the subscription state can't be observed, the screen still opens without it.
        try {
            dataHolder = SubscriptionManager.getInstance(requireContext());
            if (dataHolder != null) {
                dataHolder.state.observe(
                        getViewLifecycleOwner(),
                        new ObserverCallback(this, 3)
                );
            }
        } catch (Exception ignored) {
            listenerAttached = false;
        }

        // Adapter
        tabsAdapter = new SelectableListAdapter(tabTitles, this);
        tabsRecycler.setLayoutManager(
                new androidx.recyclerview.widget.LinearLayoutManager(
                        getContext(),
                        androidx.recyclerview.widget.RecyclerView.HORIZONTAL,
                        false
                )
        );
        tabsRecycler.setAdapter(tabsAdapter);

        // Gestion DPAD pour les tabs
        tabsRecycler.setOnKeyListener(new KeyEventHandler(this, 13));

        // Creates a new child list for the remembered tab each time the view is created.
        showTab(selectedTab);

        // Posted so it runs after the first layout pass.
        view.post(new ViewRunnable(this, 0));
        updateHelpText(false);
        return view;
    }

    /**
     * Always replaces the child with a new fragment, so any move in progress on the old tab is
     * dropped. commit() is asynchronous; the field is set before the child is attached.
     */
    public final void showTab(int pos) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt("type", pos);
        fragment.setArguments(args);

        groupListFragment = fragment;
        groupListFragment.setOnGroupChangesListener(groupChangeListener);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, groupListFragment)
                .commit();
        updateHelpText(false);
    }

    // Gère le clic sur un onglet
    @Override
    public final void onTabSelected(int position) {
        // Starts the custom group activity and restores the highlight to the tab that was already
        // selected.
        if (position == 3) {
            android.content.Intent intent = new android.content.Intent(
                    requireContext(),
                    com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity.class
            );
            intent.putExtra("extra_entrypoint", "entry_films");
            startActivity(intent);
            if (tabsAdapter != null) {
                tabsAdapter.selectPosition(selectedTab);
            }
            return;
        }

        // Selecting the current tab again moves focus into its list (the first row, or the list
        // itself) instead of rebuilding it.
        if (selectedTab == position && groupListFragment != null && groupListFragment.isResumed()) {
            if (groupListFragment.getView() != null) {
                RecyclerView list = groupListFragment.getView().findViewById(R.id.recyclerView);
                if (list != null && list.getChildCount() > 0) {
                    list.getChildAt(0).requestFocus();
                } else if (list != null) {
                    list.requestFocus();
                }
            }
            return;
        }

        selectedTab = position;
        tabsAdapter.selectPosition(position);
        showTab(position);
    }

    /**
     * Focus on the tabs takes priority over the enable flag, even during move mode. Requires the
     * views from onCreateView.
     */
    public final void updateHelpText(boolean enable) {
        // 1. Détermine si le focus est sur les onglets (tabsRecycler)
        // On utilise l'Activity pour obtenir le focus global.
        View focusedView = (getActivity() != null) ? getActivity().getCurrentFocus() : null;
        boolean isFocusedOnTabsRecyclerView = false;

        // Le focus est sur les onglets si sa vue est contenue dans un élément du tabsRecycler.
        if (focusedView != null && tabsRecycler.findContainingViewHolder(focusedView) != null) {
            isFocusedOnTabsRecyclerView = true;
        }

        // Priorité 1: Si le focus est sur les ONGLETS.
        if (isFocusedOnTabsRecyclerView) {
            // Ce texte s'affiche quand le focus est sur les onglets.
            // Il donne :
            // 1. L'action sur l'onglet courant ("OK pour sélectionner").
            // 2. La navigation vers la liste des groupes ("BAS pour voir les groupes").
            helpText.setText(getString(R.string.btn_ok_pour_selectionner_bas_pour_voir_les_groupes));
        }

        // Priorité 2: Si le focus n'est pas sur les onglets (isFocusedOnTabsRecyclerView est FALSE)
        else if (enable) {
            // Mode Réorganisation
            helpText.setText(getString(R.string.text_flches_hautbas_pour_dplacer));
        } else {
            // Mode Navigation normale
            // Il donne :
            // 1. L'action principale (OK) pour la sélection.
            // 2. L'action secondaire (appui long) pour renommer.
            helpText.setText(getString(R.string.btn_ok_pour_selectionner_un_groupe_appui_long_pour_renommer));
        }
    }
    // Restaure le focus quand l'onglet est réactivé
    @Override
    public final void onResume() {
        super.onResume();

        View focusedView = getActivity() != null ? getActivity().getCurrentFocus() : null;
        boolean focusInsideThisFragment = false;
        if (focusedView != null) {
            View root = getView();
            if (root != null) {
                // Remonte les parents de la vue focalisée jusqu'à la racine de ce fragment
                for (View current = focusedView; current != null; current = (View) current.getParent()) {
                    if (current == root) {
                        focusInsideThisFragment = true;
                        break;
                    }
                    // Checked before the cast in the loop update; the parent at the top of the
                    // hierarchy is not a View and would fail that cast.
                    if (!(current.getParent() instanceof View)) {
                        break;
                    }
                }
            }
        }

        // On restaure le focus s'il n'est pas déjà dans ce fragment
        if (!focusInsideThisFragment) {
            View tabView = tabsRecycler.getLayoutManager() != null
                    ? tabsRecycler.getLayoutManager().findViewByPosition(selectedTab)
                    : null;

            if (tabView != null) {
                tabView.requestFocus();
            } else if (tabsRecycler.getChildCount() > 0) {
                tabsRecycler.getChildAt(0).requestFocus();
            }
        }

        // Keeps the help text in line with a move still in progress in the child.
        boolean enable = groupListFragment != null && groupListFragment.isReordering;
        updateHelpText(enable);

        if (dataHolder != null) {
            dataHolder.refresh();
        }
    }

    /**
     * Called when focus enters (true) or leaves (false) the group list; the help text follows the
     * focus and the list's move mode.
     */
    public final void setContentFocused(boolean focused) {
        if (helpText == null) return;
        updateHelpText(focused && groupListFragment != null && groupListFragment.isReordering);
    }
}
