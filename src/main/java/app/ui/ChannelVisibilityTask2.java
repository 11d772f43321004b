/*
 * Runs one of several steps for the channel visibility list, chosen by mode. Modes 0 and 2 reset
 * channel order and names, updating the DAOs and the fragment's channel entries. They then call
 * notifyMetadataChanged and post a new instance of this class to the UI thread: 5 or 3 on success,
 * 6 or 4 on failure. The remaining modes are UI steps: refreshing the adapter, buttons, focus and
 * help, re-sorting, cancelling, restoring focus, or showing an error toast.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import app.sync.GroupDaoImpl;
import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import java.util.Collections;

public final class ChannelVisibilityTask2 implements Runnable {
    /**
     * Selects the branch in run; modes 0 and 2 post modes 3 to 6 as their follow-ups.
     */
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask2(ChannelVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    // Favorites: entries are sorted, then each one takes secondaryRank as its
                    // position. When a favorite DAO exists, each position is written through it,
                    // followed by a general push request.
                    if (fragment.isFavoritesGroup) {
                        Collections.sort(fragment.channels, new androidx.media3.datasource.cache.MultiComparator(19));
                        if (fragment.chaineFavoriteDao != null) {
                            for (ChannelEntry channelEntry : fragment.channels) {
                                int orderV = channelEntry.secondaryRank;
                                fragment.chaineFavoriteDao.updatePosition(channelEntry.channelId, orderV, fragment.sourceId, fragment.playlistId);
                                channelEntry.position = orderV;
                            }
                            GroupDaoImpl.getInstance(fragment.requireContext().getApplicationContext()).requestGeneralPush();
                        } else {
                            for (ChannelEntry channelEntry : fragment.channels) {
                                channelEntry.position = channelEntry.secondaryRank;
                            }
                        }
                    } else if (fragment.isCustomGroupOrder) {
                        Collections.sort(fragment.channels, new androidx.media3.datasource.cache.MultiComparator(20));
                        if (fragment.customGroupEntryDao != null) {
                            // Custom group: a negative secondaryRank falls back to the entry's
                            // index in the sorted list, so ranks -1, 3, -1 give positions 0, 3, 2.
                            int position = 0;
                            for (ChannelEntry channelEntry : fragment.channels) {
                                int orderV = channelEntry.secondaryRank;
                                if (orderV < 0) {
                                    orderV = position;
                                }
                                // Entries without an originalChannelId still get a position but no
                                // DAO call.
                                Long typeId = channelEntry.originalChannelId;
                                if (typeId != null) {
                                    fragment.customGroupEntryDao.deleteByType(orderV, typeId);
                                }
                                channelEntry.position = orderV;
                                position++;
                            }
                        } else {
                            int position = 0;
                            for (ChannelEntry channelEntry : fragment.channels) {
                                int orderV = channelEntry.secondaryRank;
                                if (orderV < 0) {
                                    orderV = position;
                                }
                                channelEntry.position = orderV;
                                position++;
                            }
                        }
                    } else {
                        // Plain group: the DAO call for this source, playlist and group runs
                        // before the in-memory sort and position update.
                        fragment.chaineTvDao.deleteByRange(fragment.sourceId, fragment.playlistId, fragment.groupId);
                        Collections.sort(fragment.channels, new androidx.media3.datasource.cache.MultiComparator(21));
                        for (ChannelEntry channelEntry : fragment.channels) {
                            channelEntry.position = channelEntry.secondaryRank;
                        }
                    }
                    // Reached after any of the three branches, before the UI follow-up is posted.
                    fragment.notifyMetadataChanged();
                    // requireActivity throws when the fragment is detached, so the UI follow-up is
                    // posted only while the fragment is added.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 5));
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "performResetOrder error", e);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 6));
                    }
                }
                break;
            case 1:
                AppUtils.makeToastFromResource(fragment.requireContext(), R.string.toast_channel_toggle_error, Toast.LENGTH_SHORT).show();
                // Clears isProcessing before refreshing the buttons, then returns focus to the
                // toggle-all button.
                fragment.isProcessing = false;
                fragment.updateToggleAllButton();
                fragment.updateButtonVisibility();
                fragment.toggleAllButton.requestFocus();
                break;
            case 2:
                try {
                    // Custom group: names revert to originalName, or to an empty string when it is
                    // null, and updateLogo is called with null for each channel.
                    if (fragment.isCustomGroupOrder) {
                        for (ChannelEntry channelEntry : fragment.channels) {
                            String originalName = channelEntry.originalName;
                            channelEntry.name = originalName != null ? originalName : "";
                            channelEntry.isRenamed = false;
                            fragment.chaineTvDao.updateLogo(null, fragment.sourceId, channelEntry.channelId, fragment.playlistId);
                        }
                    } else {
                        // Other groups: one DAO call covers the whole group, then names revert in
                        // memory.
                        fragment.chaineTvDao.deleteById(fragment.sourceId, fragment.playlistId, fragment.groupId);
                        for (ChannelEntry channelEntry : fragment.channels) {
                            String originalName = channelEntry.originalName;
                            channelEntry.name = originalName != null ? originalName : "";
                            channelEntry.isRenamed = false;
                        }
                    }
                    fragment.notifyMetadataChanged();
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 3));
                    }
                } catch (Exception e) {
                    Log.e("ContentValues", "performResetNames error", e);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 4));
                    }
                }
                break;
            case 3:
                // Success step for the name reset: redraws every row, since mode 2 rewrote the
                // name of every entry.
                fragment.adapter.notifyDataSetChanged();
                fragment.updateToggleAllButton();
                fragment.updateButtonVisibility();
                fragment.focusFirstButton();
                fragment.resetHelp();
                break;
            case 4:
                // Modes 4, 6 and 8 only show the same error toast; 4 and 6 are the failure
                // follow-ups of modes 2 and 0.
                AppUtils.makeToastFromResource(fragment.requireContext(), R.string.toast_channel_toggle_error, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                SortOrder order = SortOrder.NONE;
                // Re-sorts with the order saved for this group in the view model, or with NONE
                // when there is no view model or no saved value.
                if (fragment.sortViewModel != null) {
                    SortOrder savedOrder = (SortOrder) fragment.sortViewModel.getSortState(fragment.groupId).getValue();
                    if (savedOrder != null) {
                        order = savedOrder;
                    }
                }
                fragment.sortChannels(order, false);
                fragment.updateToggleAllButton();
                fragment.updateButtonVisibility();
                fragment.focusFirstButton();
                fragment.resetHelp();
                break;
            case 6:
                AppUtils.makeToastFromResource(fragment.requireContext(), R.string.toast_channel_toggle_error, Toast.LENGTH_SHORT).show();
                break;
            case 7:
                fragment.cancelChanges(false);
                break;
            case 8:
                AppUtils.makeToastFromResource(fragment.requireContext(), R.string.toast_channel_toggle_error, Toast.LENGTH_SHORT).show();
                break;
            case 9:
                fragment.restoreFocus();
                break;
            default:
                fragment.updateToggleAllButton();
                fragment.updateButtonVisibility();
                break;
        }
    }
}
