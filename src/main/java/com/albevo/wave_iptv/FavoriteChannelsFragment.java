/*
 * Builds a list screen of channels: it inflates the group-list layout, sets up a RecyclerView with
 * a sticky-focus layout manager and a MultiViewAdapter, and turns off change animations. It then
 * reads the active user and playlist ids from SessionManager and queues an i_2 task, given this
 * fragment, on BackgroundExecutor, so the view is returned before that task runs. channels holds
 * the loaded ChaineTVEntity rows, and collectChannelIds mirrors their ids into channelIds in the
 * same order.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.source.preload.i_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.ui.MultiViewAdapter;

import java.util.ArrayList;

import app.auth.SessionManager;
import app.util.BackgroundExecutor;
import app.util.MultiHelper;

public class FavoriteChannelsFragment extends Fragment {
    public MultiHelper imageLoader;
    public MultiViewAdapter adapter;
    public RecyclerView recyclerView;
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public GroupManagementFragment parentGroupFragment;
    public int selectedIndex = -1;
    public boolean selectionEnabled = false;
    public final ArrayList<Integer> channelIds = new ArrayList<>();

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Throws IllegalStateException if the fragment is not attached, before any view setup.
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setFocusOffset(4);
        layoutManager.setFocusRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiViewAdapter(this);
        recyclerView.setAdapter(adapter);

        // Instant change animations, short move animations
        RecyclerView.ItemAnimator cia = recyclerView.getItemAnimator();
        if (cia != null) {
            // A changed row is redrawn at once rather than crossfaded, and reordering still
            // animates briefly.
            cia.setChangeDuration(0);
            cia.setMoveDuration(150);
            if (cia instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) cia).setSupportsChangeAnimations(false);
            }
        }

        imageLoader = new MultiHelper(requireContext(),12);

        // Parent fragment reference, null when not hosted by GroupManagementFragment
        parentGroupFragment = getParentFragment() instanceof GroupManagementFragment ?
                (GroupManagementFragment) getParentFragment() : null;

        long activeUserId = SessionManager.getInstance(requireContext()).getActiveUserId();
        long activePlaylistId = SessionManager.getInstance(requireContext()).getActivePlaylistId();
        // The task holds a reference to this fragment while it runs off the main thread.
        i_2 task = new i_2(1, activeUserId, activePlaylistId, this);
        BackgroundExecutor.EXECUTOR.execute(task);
        return view;
    }

    public final void collectChannelIds() {
        // Cleared first, so repeated calls never duplicate ids.
        this.channelIds.clear();
        for (ChaineTVEntity channel : this.channels) {
            this.channelIds.add(channel.id);
        }
    }
}
