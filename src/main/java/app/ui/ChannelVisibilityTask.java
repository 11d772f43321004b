/*
 * Runs one of three fragment jobs, chosen by mode. Mode 1 builds ChannelRow objects for the
 * current group from one of three sources: favorites, custom group entries or a normal group
 * query. It then hands them to a ChannelListUpdate on the activity's UI thread. Mode 0 writes one
 * hidden value to the database and to the in-memory ChannelEntry list, then posts a mode 2
 * instance of this class. Any other mode refreshes the adapter and the buttons and clears the
 * fragment's isProcessing flag. mBoolArg selects favorites in mode 1 and is the hide value in
 * every other mode.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.lookup.SortKeyExtractor;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runnable for {@link ChannelVisibilityListFragment}.
 *
 * Mode 0 applies the visibility to all channels, mode 1 loads the channels,
 * any other mode refreshes the UI after the visibility was applied.
 */
public final class ChannelVisibilityTask implements Runnable {

    /**
     * Selects the branch in run(): 0 toggles, 1 loads, any other value refreshes the UI.
     */
    public final int      mode;
    public final ChannelVisibilityListFragment mFragment;
    /**
     * In mode 1, true means the favorites list. In all other modes it is the hidden value to apply
     * or announce.
     */
    public final boolean  mBoolArg;

    public ChannelVisibilityTask(ChannelVisibilityListFragment fragment, boolean boolArg, int mode) {
        this.mode      = mode;
        this.mFragment = fragment;
        this.mBoolArg  = boolArg;
    }

    @Override
    public final void run() {
        ChannelVisibilityListFragment f = mFragment;
        switch (mode) {

            case 1: {
                // Chargement des chaines depuis la base de données
                boolean customGroup;
                // Stays null for favorites or when the lookup fails. Then customGroup is false and
                // the normal group query is used.
                GroupEntity group = null;

                // Determinar si el grupo actual es de tipo "custom".
                if (!mBoolArg) {
                    // A failed group lookup is logged and swallowed, so loading goes on as a
                    // normal group instead of aborting.
                    try {
                        if (!(f.groupDao == null)) {
                            group = f.groupDao.findById(f.groupId);
                        }
                    } catch (Exception fe) {
                        Log.w("ContentValues", "loadChannels: unable to load group metadata for id=" + f.groupId, fe);
                    }
                }
                // Also passed to ChannelListUpdate, so the UI learns whether rows carry custom
                // entry ids.
                customGroup = !mBoolArg && group != null && group.isCustom;

                List<ChannelRow> rows;

                if (mBoolArg) {
                    // ---- FAVORITES: lee directamente de ChaineFavorite ----
                    if (f.chaineFavoriteDao == null || f.sourceId == -1 || f.playlistId == -1) {
                        rows = Collections.emptyList();
                    } else {
                        List<ChaineTVEntity> favorites =
                                f.chaineFavoriteDao.getFavoriteChannels(f.sourceId, f.playlistId);
                        rows = new ArrayList<>(favorites.size());
                        // Favorites are not sorted. They keep DAO order, and localIndex fills both
                        // order fields, so the third favorite gets 2 and 2.
                        int localIndex = 0;

                        for (ChaineTVEntity favorite : favorites) {
                            String displayName = favorite.getDisplayName();
                            boolean isTvg = (favorite.getTvgName() != null && !favorite.getTvgName().isEmpty());

                            // A null sourceId is stored as -1 rather than unboxed, which would
                            // throw.
                            long channelUid = favorite.sourceId != null ? favorite.sourceId : -1L;

                            ChannelRow row = new ChannelRow(
                                    favorite.id,
                                    channelUid,
                                    favorite.hidden,
                                    displayName,
                                    favorite.logoUrl,
                                    localIndex,
                                    localIndex,
                                    isTvg,
                                    null                   // customEntryId: null al no ser grupo customizado
                            );
                            rows.add(row);
                            localIndex++;
                        }
                    }
                } else if (customGroup) {
                    // ---- CUSTOM GROUP: usa entradas personalizadas ----
                    List<CustomGroupEntryEntity> entries =
                            f.customGroupEntryDao != null ? f.customGroupEntryDao.getEntriesByGroup(f.groupId) : Collections.emptyList();
                    rows = new ArrayList<>(entries.size());
                    // Counts every entry that passes the filters, even one whose channel is not
                    // found. For LIVE entries A, B (no channel) and C, all with negative
                    // positions, A gets 0 and C gets 2.
                    int localIndex = 0;
                    for (CustomGroupEntryEntity entry : entries) {
                        if (entry == null) { continue; }
                        // Only LIVE entries are kept, case-insensitively. A null contentType fails
                        // equalsIgnoreCase and is skipped.
                        if (!"LIVE".equalsIgnoreCase(entry.contentType)) { continue; }
                        // Entries bound to another playlist are skipped; playlistId 0 is treated as global.
                        if (!(entry.playlistId == 0L) && entry.playlistId != f.playlistId) { continue; }

                        // Looks up the channel scoped to this source and playlist first. It falls
                        // back to findByPosition only when that returns null.
                        ChaineTVEntity channel = f.chaineTvDao.findFirstBy((int) entry.contentId, f.sourceId, f.playlistId);
                        if (channel == null) {
                            channel = f.chaineTvDao.findByPosition((int) entry.contentId);
                        }
                        if (channel != null) {
                            String displayName;
                            boolean hasTvgName;
                            displayName = channel.getDisplayName();
                            hasTvgName = !(channel.getTvgName() == null) && !channel.getTvgName().isEmpty();
                            // A negative stored position is replaced by the running localIndex.
                            int position = entry.position >= 0 ? entry.position : localIndex;
                            ChannelRow row;
                            // The entry id is kept as customEntryId, so the row stays tied to its
                            // custom entry.
                            row = new ChannelRow(channel.id, channel.sourceId != null ? channel.sourceId : -1L, channel.hidden, displayName, channel.logoUrl, position, position, hasTvgName, entry.id);
                            rows.add(row);
                        }
                        localIndex++;
                    }
                    // Sorts ascending by the int key SortKeyExtractor(8) gives. Collections.sort
                    // is stable, so equal keys keep entry order.
                    Collections.sort(rows, Comparator.comparingInt(new SortKeyExtractor(8)));
                } else {
                    // ---- NORMAL GROUP ----
                    List<ChaineTVEntity> channels =
                            f.chaineTvDao.findBetween(f.sourceId, f.playlistId, f.groupId);
                    rows = new ArrayList<>(channels.size());
                    for (ChaineTVEntity channel : channels) {
                        String displayName;
                        boolean hasTvgName;
                        displayName = channel.getDisplayName();
                        hasTvgName = !(channel.getTvgName() == null) && !channel.getTvgName().isEmpty();
                        ChannelRow row;
                        // Null originalOrder or position becomes Integer.MAX_VALUE instead of
                        // failing on unboxing.
                        row = new ChannelRow(channel.id, channel.sourceId != null ? channel.sourceId : -1L, channel.hidden, displayName, channel.logoUrl, channel.originalOrder != null ? channel.originalOrder : Integer.MAX_VALUE, channel.position != null ? channel.position : Integer.MAX_VALUE, hasTvgName, null);
                        rows.add(row);
                    }
                    // Stable ascending sort by the key from SortKeyExtractor(7). Rows with equal
                    // keys keep DAO order.
                    Collections.sort(rows, Comparator.comparingInt(new SortKeyExtractor(7)));
                }

                // requireActivity throws when the fragment is detached. In that case the loaded
                // rows are dropped.
                if (f.isAdded()) {
                    f.requireActivity().runOnUiThread(new ChannelListUpdate(f, customGroup, rows, 1));
                }
                break;
            } // end case 1

            case 0: {
                try {
                    boolean hide2 = mBoolArg;

                    // Custom and favorites lists are not defined by groupId, so each listed
                    // channel is updated one by one. Otherwise a single setHidden covers the
                    // group.
                    if (f.isCustomGroupOrder || f.isFavoritesGroup) {
                        for (ChannelEntry row : f.channels) {
                            row.isHidden = hide2;
                            f.chaineTvDao.updateHiddenState(f.sourceId, row.channelId, f.playlistId, hide2);
                        }
                    } else {
                        // The database is written before the in-memory rows. If it throws, the
                        // entries keep their old state.
                        f.chaineTvDao.setHidden(f.sourceId, f.playlistId, f.groupId, hide2);
                        for (ChannelEntry row : f.channels) {
                            row.isHidden = hide2;
                        }
                    }

                    f.notifyMetadataChanged();
                    if (f.isAdded()) {
                        // Passes the same hide value, so the mode 2 toast names the state just
                        // applied.
                        f.requireActivity().runOnUiThread(new ChannelVisibilityTask(f, hide2, 2));
                    } else {
                        // Detached fragments get no mode 2 step, so isProcessing is cleared here.
                        f.isProcessing = false;
                    }
                } catch (Exception e) {
                    // Catches failures from the DAO or the loop. Rows updated before the failure
                    // keep their new isHidden value.
                    Log.e("ContentValues", "handleToggleAll: unable to toggle visibility for group=" + f.groupId, e);
                    if (f.isAdded()) {
                        f.requireActivity().runOnUiThread(new ChannelVisibilityTask2(f, 1));
                    } else {
                        f.isProcessing = false;
                    }
                }
                break;
            } // end case 0

            default: {
                // Reached through the runOnUiThread post from mode 0, so adapter and view calls
                // run on the UI thread.
                f.adapter.notifyDataSetChanged();
                // true shows the hidden toast, false the shown toast.
                AppUtils.makeToastFromResource(f.requireContext(), mBoolArg ? R.string.toast_channels_hidden : R.string.toast_channels_shown, Toast.LENGTH_SHORT).show();
                f.isProcessing = false;
                f.updateToggleAllButton();
                f.updateButtonVisibility();
                f.toggleAllButton.requestFocus();
                f.resetHelp();
                break;
            } // end default

        } // end switch
    } // end run()

} // end ChannelVisibilityTask
