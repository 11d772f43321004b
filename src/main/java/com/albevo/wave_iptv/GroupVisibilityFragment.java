/*
 * Hosts three tabs (films, series, TV channels) and places a GroupVisibilityListFragment for the
 * selected tab in a child container, passing the tab index as its "type" argument. Each new list
 * fragment takes over the user, playlist and parental-unlock state of the one it replaces.
 * Selecting the current tab again moves focus into the existing list instead of rebuilding it. The
 * help text shown follows helpState and is set back to the tabs text on every tab change.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import app.ui.Marker2;
import app.ui.DelayedAction;
import ui.OnTabSelectedListener;
import app.ui.SelectableListAdapter;
import app.ui.KeyEventHandler;

import java.util.Arrays;
import java.util.List;

import builder.FileNameBuilder;

public class GroupVisibilityFragment extends Fragment implements OnTabSelectedListener, Marker2 {

    /**
     * Starting value of helpState, restored on every tab change; updateHelpText maps helpState
     * through FileNameBuilder.helpStateIndex to pick the text.
     */
    private static final int HELP_TABS = 1;

    public RecyclerView tabsRecycler;
    public SelectableListAdapter tabsAdapter;
    public List<String> tabTitles;
    public int selectedTab = 0;
    public TextView helpText;
    public GroupVisibilityListFragment visibilityListFragment;
    public int helpState = HELP_TABS;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_visibility, container, false);
        tabsRecycler = view.findViewById(R.id.tabsRecyclerViewVisibility);
        helpText = view.findViewById(R.id.tvHelpInfoVisibility);

        tabTitles = Arrays.asList(
                getString(R.string.tab_films),
                getString(R.string.tab_series),
                getString(R.string.tab_chaines_tv)
        );

        tabsAdapter = new SelectableListAdapter(tabTitles, this);
        tabsRecycler.setLayoutManager(
                new androidx.recyclerview.widget.LinearLayoutManager(
                        getContext(),
                        androidx.recyclerview.widget.RecyclerView.HORIZONTAL,
                        false
                )
        );
        tabsRecycler.setAdapter(tabsAdapter);
        tabsRecycler.setOnKeyListener(new KeyEventHandler(this, 14));

        // Builds the list for the default tab before the view is returned; showTab reads no view
        // state, so it can run here.
        showTab(selectedTab);
        view.post(new DelayedAction(this, 10));

        return view;
    }

    @Override
    public final void onTabSelected(int position) {
        // Re-selecting the tab that is shown, while its list is resumed, only moves focus: header
        // buttons first, then the RecyclerView, with the list state set to 6 when it has no items
        // and to 5 otherwise.
        if (position == selectedTab
                && visibilityListFragment != null
                && visibilityListFragment.isResumed()) {
            if (!visibilityListFragment.focusHeaderButtons()) {
                View listView = visibilityListFragment.recyclerView;
                if (listView != null) {
                    listView.requestFocus();
                    visibilityListFragment.setFragmentState(
                            visibilityListFragment.items.isEmpty()
                                    ? 6
                                    : 5
                    );
                }
            }
            return;
        }

        // A different tab, or a list that is not resumed, makes a new list fragment.
        selectedTab = position;
        tabsAdapter.selectPosition(position);
        showTab(position);
    }

    public final void showTab(int position) {
        GroupVisibilityListFragment fragment = new GroupVisibilityListFragment();
        Bundle args = new Bundle();
        args.putInt("type", position);
        fragment.setArguments(args);
        // On the first call there is no previous list, so the new one keeps its default ids and
        // unlock flag.
        if (visibilityListFragment != null) {
            // Parental access granted on one tab holds on the others (same profile and playlist).
            fragment.userId = visibilityListFragment.userId;
            fragment.playlistId = visibilityListFragment.playlistId;
            fragment.parentalUnlocked = visibilityListFragment.parentalUnlocked;
        }
        visibilityListFragment = fragment;
        visibilityListFragment.setInteractionListener(this);

        // replace removes the previous list from the container. commit is asynchronous, so the new
        // fragment is not attached yet when this method returns.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainerVisibility, visibilityListFragment)
                .commit();

        // Each tab change goes back to the tabs help text, whatever state the previous list left
        // behind.
        helpState = HELP_TABS;
        updateHelpText();
    }

    public final void updateHelpText() {
        // getString needs an attached fragment, so calls made after detach are ignored.
        if (!isAdded()) return;
        int resId;
        // An index of 1 to 5 selects a specific text; any other value falls back to the tabs help.
        switch (FileNameBuilder.helpStateIndex(helpState)) {
            case 1:
                resId = R.string.help_visibility_parental;
                break;
            case 2:
                resId = R.string.help_visibility_toggle_all;
                break;
            case 3:
                resId = R.string.help_visibility_item;
                break;
            case 4:
                resId = R.string.help_visibility_container;
                break;
            case 5:
                resId = R.string.help_visibility_empty;
                break;
            default:
                resId = R.string.help_visibility_tabs;
                break;
        }
        helpText.setText(getString(resId));
    }

    /** Shows the help text of the current helpState (the list fragment sets it as focus moves). */
    public final void updateHelpState() {
        updateHelpText();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The text for the current helpState is applied again each time the fragment resumes.
        updateHelpText();
    }

}
