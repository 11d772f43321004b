/*
 * Holds EPG assignment screen state in a ViewModel: viewState is the list fragment's snapshot, and
 * states (also reachable as groupStates) is a per-group map with untyped entries. The static copy
 * helpers build new objects field by field, so stored state and the lists a screen works on never
 * share records. The list fragment reads and writes viewState only while synchronized on this view
 * model.
 */
package com.albevo.wave_iptv;

import androidx.lifecycle.ViewModel;

import com.albevo.wave_iptv.entity.GroupEntity;

import app.lookup.ProfileRecord;
import app.lookup.ChannelSettings;

import app.ui.FilterState;
import app.ui.ListState;
import app.ui.SearchSectionState;

import java.util.HashMap;

public class EpgChannelAssignmentStateViewModel extends ViewModel {
    /**
     * Raw HashMap, so keys and values are unchecked Objects.
     */
    public final HashMap states = new HashMap<>();
    /**
     * Written by the list fragment's saveState and read in its onViewCreated, both inside
     * synchronized blocks on this view model.
     */
    public SearchSectionState viewState;

    /**
     * Copies the scalar fields and rebuilds each item's ChannelSettings; null items are skipped
     * and a null name or displayName becomes "". A null items list copies to no items, but each
     * non-null item needs non-null settings.
     */
    public static ListState copySnapshot(ListState source) {
        ListState state = new ListState();
        state.startMillis = source.startMillis;
        state.endMillis = source.endMillis;
        state.updatedMillis = source.updatedMillis;
        state.lastId = source.lastId;
        state.index = source.index;
        if (source.items != null) {
            for (FilterState item : source.items) {
                if (item == null) continue;
                FilterState copy = new FilterState();
                ChannelSettings settings = item.settings;
                ChannelSettings settingsCopy = new ChannelSettings();
                settingsCopy.id = settings.id;
                settingsCopy.name = settings.name != null ? settings.name : "";
                settingsCopy.sourceId = settings.sourceId;
                settingsCopy.channelKey = settings.channelKey;
                settingsCopy.enabled = settings.enabled;
                settingsCopy.priority = settings.priority;
                settingsCopy.offset = settings.offset;
                settingsCopy.createdAt = settings.createdAt;
                settingsCopy.updatedAt = settings.updatedAt;
                settingsCopy.userId = settings.userId;
                settingsCopy.displayName = settings.displayName != null ? settings.displayName : "";
                copy.settings = settingsCopy;
                copy.value = item.value;
                state.items.add(copy);
            }
        }
        return state;
    }

    /**
     * source must be non-null; a null query becomes "", null items or pendingItems add nothing,
     * and null entries are dropped, in the same way as copyChannels and copyGroupEntities in the
     * list fragment.
     */
    public static SearchSectionState copyViewState(SearchSectionState source) {
        SearchSectionState state = new SearchSectionState();
        state.lastUpdated = source.lastUpdated;
        state.lastQueried = source.lastQueried;
        state.key = source.key;
        state.groupId = source.groupId;
        state.nextPage = source.nextPage;
        state.totalCount = source.totalCount;
        state.query = source.query != null ? source.query : "";
        state.visible = source.visible;
        if (source.items != null) {
            for (ProfileRecord item : source.items) {
                if (item != null) {
                    ProfileRecord copy = new ProfileRecord();
                    copy.version = item.version;
                    copy.expiresAt = item.expiresAt;
                    copy.note = item.note != null ? item.note : "";
                    copy.token = item.token;
                    copy.level = item.level;
                    copy.deadline = item.deadline;
                    copy.active = item.active;
                    copy.region = item.region;
                    state.items.add(copy);
                }
            }
        }
        if (source.pendingItems != null) {
            for (GroupEntity item : source.pendingItems) {
                if (item != null) {
                    GroupEntity copy = new GroupEntity();
                    copy.id = item.id;
                    copy.playlistId = item.playlistId;
                    copy.categoryId = item.categoryId;
                    copy.originalName = item.originalName;
                    copy.customName = item.customName;
                    copy.type = item.type;
                    copy.order = item.order;
                    copy.addedOn = item.addedOn;
                    copy.isVisible = item.isVisible;
                    copy.userId = item.userId;
                    copy.isCustom = item.isCustom;
                    copy.accentColor = item.accentColor;
                    state.pendingItems.add(copy);
                }
            }
        }
        return state;
    }

    /** Automatic assignment state per group (same map as states). */
    public final HashMap groupStates = states;

    /** A copy of a group's automatic assignment state: its proposals (filter) and whether each is ticked (enabled). */
    public static ListState copyState(ListState source) {
        // Unlike copySnapshot, source.items must be non-null here, and each proposal is copied
        // through EpgChannelAssignmentGroupAutoFragment.copyProposal.
        ListState state = new ListState();
        state.startMillis = source.startMillis;
        state.endMillis = source.endMillis;
        state.updatedMillis = source.updatedMillis;
        state.lastId = source.lastId;
        state.index = source.index;
        // Null items are dropped, so a list of three with one null copies to two.
        for (FilterState item : source.items) {
            if (item == null) continue;
            FilterState copy = new FilterState();
            copy.filter = EpgChannelAssignmentGroupAutoFragment.copyProposal(item.filter);
            copy.enabled = item.enabled;
            state.items.add(copy);
        }
        return state;
    }
}
