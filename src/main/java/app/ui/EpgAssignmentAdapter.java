/*
 * One RecyclerView adapter serves six lists, and viewType, fixed at construction, decides which
 * one. The source object holds the rows and is cast to a matching type in onCreateViewHolder,
 * onBindViewHolder and getItemCount. Type 0 shows automatic group assignment proposals, 1 shows
 * channel assignment rows, 2 shows EPG sources in priority order, and 3 shows favourite channels.
 * Type 4 shows existing EPG sources, each holding a nested type-5 adapter, and type 5 shows a
 * plain list of strings. Rows send their clicks to listener objects that carry the adapter and a
 * code. For type 3, selectedIndex and selectionEnabled on the fragment are shared state changed by
 * moveItem and toggleSelection and read during binding.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.audio.b_2;
import androidx.media3.exoplayer.source.preload.i_2;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.sync.StringUtils;
import app.lookup.ChannelSettings;
import app.lookup.PairingOptions;
import app.lookup.ProfileRecord;
import app.ui2.EpgSourceEntry;
import app.ui2.ExistingSourceViewHolder;
import app.ui2.MultiActionClickListener;
import app.ui2.PlaylistChipViewHolder;
import app.util.BackgroundExecutor;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class EpgAssignmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values 0–4 each expect a specific source class; any other value, including the 5 set by the
     * no-arg constructor, treats source as an ArrayList of strings. A mismatched pair fails with a
     * ClassCastException on the first bind or count.
     */
    public final int viewType;
    /**
     * The adapter reads the owner's lists directly whenever it counts or binds, so after changing
     * those lists the owner must call the notify methods.
     */
    public final Object source;

    public EpgAssignmentAdapter(Object obj, int i) {
        this.viewType = i;
        this.source = obj;
    }

    /**
     * Chip adapter with its own empty list; binding a type-4 row clears and refills this list.
     */
    public EpgAssignmentAdapter() {
        this.viewType = 5;
        this.source = new ArrayList();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type parameter is ignored; each adapter instance makes only one kind of holder,
        // chosen by viewType.
        switch (this.viewType) {
            case 0:
                return new ProposalViewHolder(StringUtils.inflate(viewGroup, R.layout.item_epg_group_assignment_proposal, viewGroup, false));
            case 1:
                return new AssignmentViewHolder(StringUtils.inflate(viewGroup, R.layout.item_epg_channel_assignment, viewGroup, false));
            case 2:
                return new SourceViewHolder(StringUtils.inflate(viewGroup, R.layout.item_epg_source_advanced, viewGroup, false));
            case 3:
                // The holder keeps the adapter so that binding and its listeners can reach the
                // fragment through adapter.source.
                return new GroupViewHolder(this, StringUtils.inflate(viewGroup, R.layout.item_group, viewGroup, false));
            case 4:
                return new ExistingSourceViewHolder(StringUtils.inflate(viewGroup, R.layout.item_existing_epg_source_option, viewGroup, false));
            default:
                return new PlaylistChipViewHolder(StringUtils.inflate(viewGroup, R.layout.item_existing_epg_source_playlist_chip, viewGroup, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (this.viewType) {
            case 0:
                ProposalViewHolder proposalViewHolder = (ProposalViewHolder) holder;
                EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment = (EpgChannelAssignmentGroupAutoFragment) this.source;
                // Each proposal is wrapped in a state object that holds the ChannelSettings and
                // the accepted flag used by the accept button.
                SelectionState3 assignmentGroupState = (SelectionState3) epgChannelAssignmentGroupAutoFragment.selectedProposals.get(i);
                ChannelSettings channelSettings = assignmentGroupState.item;
                proposalViewHolder.channelName.setText(channelSettings.language);
                // Negative retry counts are shown as 0; for example, -2 displays as 0 in the
                // confidence text.
                proposalViewHolder.confidence.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_confidence_format, new Object[]{Integer.valueOf(Math.max(0, channelSettings.retryCount))}));
                TextView textView = proposalViewHolder.currentChannel;
                textView.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_current_format, new Object[]{TextUtils.isEmpty(channelSettings.audioTrack) ? "-" : channelSettings.audioTrack}));
                TextView textView2 = proposalViewHolder.suggestedChannel;
                // When there is a suggestion it takes the channel name's colour. Otherwise the
                // "none" text takes the colour of the current-channel line, so a missing
                // suggestion looks secondary.
                if (!TextUtils.isEmpty(channelSettings.subtitleTrack)) {
                    textView2.setText(epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_suggested_format, new Object[]{channelSettings.subtitleTrack}));
                    textView2.setTextColor(proposalViewHolder.channelName.getCurrentTextColor());
                } else {
                    textView2.setText(R.string.epg_channel_assignment_group_auto_suggested_none);
                    textView2.setTextColor(textView.getCurrentTextColor());
                }
                // Source chip: shortened source label, plus the number of further sources
                String label = channelSettings.sourceLabel != null ? channelSettings.sourceLabel.trim() : "";
                if (!TextUtils.isEmpty(label) && channelSettings.sourceId > 0L && label.contains("://")) {
                    label = "EPG " + channelSettings.sourceId;
                }
                // An empty label also falls back to "EPG <id>"; with no label and no positive id,
                // the chip is hidden.
                if (TextUtils.isEmpty(label) && channelSettings.sourceId > 0L) {
                    label = "EPG " + channelSettings.sourceId;
                }
                String chipText;
                if (TextUtils.isEmpty(label)) {
                    chipText = null;
                } else if (channelSettings.sourceCount > 1) {
                    String suffix = " +" + (channelSettings.sourceCount - 1);
                    // A suffix of 15 or more characters needs a count of at least 13 digits; the
                    // whole string is then cut to 16 and the count may be cut too.
                    if (suffix.length() >= 15) {
                        chipText = EpgChannelAssignmentGroupAutoFragment.truncate(16, label + suffix);
                    } else {
                        // Room left for the label so the suffix stays whole: " +2" is 3
                        // characters, leaving 13. A label such as "Sports Guide Europe" is passed
                        // to truncate with 13, and " +2" is added after it.
                        int available = 16 - suffix.length();
                        // Suffixes of 13 or 14 characters would leave the label 3 characters or
                        // fewer, so the whole string is cut to 16 instead.
                        if (available <= 3) {
                            chipText = EpgChannelAssignmentGroupAutoFragment.truncate(16, label + suffix);
                        } else {
                            chipText = StringUtils.concat(EpgChannelAssignmentGroupAutoFragment.truncate(available, label), suffix);
                        }
                    }
                } else {
                    // A single source shows only the label, cut to 16 characters.
                    chipText = EpgChannelAssignmentGroupAutoFragment.truncate(16, label);
                }
                TextView sourceChip = proposalViewHolder.sourceChip;
                if (TextUtils.isEmpty(chipText)) {
                    // 8 is View.GONE and 0 is View.VISIBLE, so a hidden chip takes no space in the
                    // row.
                    sourceChip.setVisibility(8);
                } else {
                    sourceChip.setText(chipText);
                    sourceChip.setVisibility(0);
                }
                String trim = channelSettings.referrer != null ? channelSettings.referrer.trim() : "";
                String reasonText;
                // The playlist-channels text needs both a non-empty trimmed referrer and a match
                // candidate. Failing that, a row with no usable source shows the no-reliable
                // message, and every other row has no reason line.
                if (!TextUtils.isEmpty(trim) && EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(channelSettings)) {
                    reasonText = epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_playlist_channels_format, new Object[]{trim});
                } else if (!EpgChannelAssignmentGroupAutoFragment.hasUsableSource(channelSettings)) {
                    reasonText = epgChannelAssignmentGroupAutoFragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable);
                } else {
                    reasonText = "";
                }
                TextView textView3 = proposalViewHolder.reason;
                if (TextUtils.isEmpty(reasonText)) {
                    textView3.setVisibility(8);
                    // The text is cleared as well as hidden, so a recycled holder keeps no earlier
                    // row's reason.
                    textView3.setText("");
                } else {
                    textView3.setVisibility(0);
                    textView3.setText(reasonText);
                }
                boolean isMatchCandidate = EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(channelSettings);
                // Accept works only for match candidates and only while the fragment is not
                // loading. The alpha depends only on candidacy, so during loading a candidate's
                // button looks normal but does not respond.
                boolean z = isMatchCandidate && !epgChannelAssignmentGroupAutoFragment.loading;
                Button button = proposalViewHolder.acceptButton;
                button.setEnabled(z);
                button.setAlpha(isMatchCandidate ? 1.0f : 0.6f);
                button.setText(assignmentGroupState.selected ? R.string.epg_channel_assignment_group_auto_selected : R.string.epg_channel_assignment_group_auto_accept);
                // The listener gets the holder and the state object so it can flip the selection
                // and refresh this row.
                button.setOnClickListener(new ToggleAssignmentClickListener(this, isMatchCandidate, assignmentGroupState, proposalViewHolder));
                proposalViewHolder.manualButton.setEnabled(!epgChannelAssignmentGroupAutoFragment.loading);
                // Code 9 sends the row's ChannelSettings to the manual assignment path; like
                // accept, it is disabled while loading.
                proposalViewHolder.manualButton.setOnClickListener(new ClickDispatcher(this, channelSettings, 9));
                return;
            case 1:
                AssignmentViewHolder assignmentViewHolder = (AssignmentViewHolder) holder;
                EpgChannelAssignmentListFragment epgChannelAssignmentListFragment = (EpgChannelAssignmentListFragment) this.source;
                ProfileRecord profileRecord = (ProfileRecord) epgChannelAssignmentListFragment.filteredChannels.get(i);
                assignmentViewHolder.channelName.setText(profileRecord.note);
                assignmentViewHolder.channelTvgId.setText(epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_row_tvgid_format, new Object[]{TextUtils.isEmpty(profileRecord.token) ? "-" : profileRecord.token}));
                assignmentViewHolder.preferredSource.setText(epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_row_preferred_source, new Object[]{!TextUtils.isEmpty(profileRecord.region) ? profileRecord.region : epgChannelAssignmentListFragment.getString(R.string.epg_channel_assignment_dialog_preferred_none)}));
                // level is passed both as the plural quantity and as the format argument, so the
                // word form matches the number shown.
                assignmentViewHolder.mappingCount.setText(epgChannelAssignmentListFragment.getResources().getQuantityString(R.plurals.epg_channel_assignment_row_mapping_count, profileRecord.level, profileRecord.level));
                Long l = profileRecord.deadline;
                TextView textView4 = assignmentViewHolder.mode;
                // The mode chip appears only when deadline is positive; active picks the strict
                // text and background, otherwise the fallback pair is used.
                if (l == null || l.longValue() <= 0) {
                    textView4.setVisibility(8);
                } else {
                    textView4.setVisibility(0);
                    if (profileRecord.active) {
                        textView4.setText(R.string.epg_channel_assignment_row_mode_strict);
                        textView4.setBackgroundResource(R.drawable.epg_assignment_chip_strict);
                    } else {
                        textView4.setText(R.string.epg_channel_assignment_row_mode_fallback);
                        textView4.setBackgroundResource(R.drawable.epg_assignment_chip_fallback);
                    }
                }
                // Rows are disabled while loading but stay focusable, so remote or D-pad focus can
                // still move through the list; the configure button is only dimmed to 0.45.
                assignmentViewHolder.itemView.setEnabled(!epgChannelAssignmentListFragment.loading);
                assignmentViewHolder.itemView.setFocusable(true);
                assignmentViewHolder.itemView.setFocusableInTouchMode(true);
                assignmentViewHolder.configureButton.setAlpha(epgChannelAssignmentListFragment.loading ? 0.45f : 1f);
                assignmentViewHolder.itemView.setOnClickListener(new ClickDispatcher(this, profileRecord, 10));
                return;
            case 2:
                SourceViewHolder sourceViewHolder = (SourceViewHolder) holder;
                EpgSourcesAdvancedActivity epgSourcesAdvancedActivity = (EpgSourcesAdvancedActivity) this.source;
                ArrayList arrayList = epgSourcesAdvancedActivity.sources;
                PairingOptions pairingOptions = (PairingOptions) arrayList.get(i);
                // Priority follows list order and counts from 1, so the first source shows
                // priority 1.
                sourceViewHolder.priorityView.setText(epgSourcesAdvancedActivity.getString(R.string.epg_sources_advanced_priority_format, new Object[]{Integer.valueOf(i + 1)}));
                if (pairingOptions.enabled) {
                    sourceViewHolder.statusView.setText(R.string.epg_sources_advanced_status_active);
                    sourceViewHolder.statusView.setTextColor(ContextCompat.getColor(epgSourcesAdvancedActivity, R.color.custom_group_success_green));
                    sourceViewHolder.statusView.setBackgroundResource(R.drawable.epg_enabled_badge_bg);
                } else {
                    sourceViewHolder.statusView.setText(R.string.epg_sources_advanced_status_disabled);
                    sourceViewHolder.statusView.setTextColor(ContextCompat.getColor(epgSourcesAdvancedActivity, R.color.colorError));
                    sourceViewHolder.statusView.setBackgroundResource(R.drawable.epg_disabled_badge_bg);
                }
                sourceViewHolder.urlView.setText(pairingOptions.requestedBy);
                // A disabled source dims its label, URL, count and progress views to 0.55; the
                // status badge stays at full strength.
                float f = pairingOptions.enabled ? 1.0f : 0.55f;
                if (EpgSourcesAdvancedActivity.hasText(pairingOptions.sourceDeviceId)) {
                    sourceViewHolder.labelView.setText(pairingOptions.sourceDeviceId);
                    sourceViewHolder.labelView.setVisibility(0);
                    sourceViewHolder.labelView.setAlpha(f);
                } else {
                    sourceViewHolder.labelView.setVisibility(8);
                }
                sourceViewHolder.urlView.setAlpha(f);
                TextView textView5 = sourceViewHolder.programCountView;
                textView5.setAlpha(f);
                View view = sourceViewHolder.programCountProgress;
                view.setAlpha(f);
                Long l2 = pairingOptions.expiresAt;
                // With no positive expiresAt there is no key to look up, so the count shows 0 with
                // no spinner.
                if (l2 == null || l2.longValue() <= 0) {
                    view.setVisibility(8);
                    textView5.setText(epgSourcesAdvancedActivity.getString(R.string.epg_channel_assignment_row_epg_program_count, new Object[]{0}));
                } else {
                    // Counts are looked up by the expiresAt value. A missing count while
                    // hasChanges is set shows the spinner and a calculating text; otherwise it
                    // shows 0. Negative stored counts also display as 0.
                    Integer num = (Integer) epgSourcesAdvancedActivity.sourcesByKey.get(l2);
                    if (num == null && epgSourcesAdvancedActivity.hasChanges) {
                        view.setVisibility(0);
                        textView5.setText(R.string.ui_chargement_calcul);
                    } else {
                        view.setVisibility(8);
                        textView5.setText(epgSourcesAdvancedActivity.getString(R.string.epg_channel_assignment_row_epg_program_count, new Object[]{Integer.valueOf(Math.max(0, num != null ? num.intValue() : 0))}));
                    }
                }
                SwitchCompat switchCompat = sourceViewHolder.enabledSwitch;
                // The old listener is removed before setChecked, so binding a recycled switch does
                // not report a toggle for the previous row's item; the new listener is attached
                // only after the state is set.
                switchCompat.setOnCheckedChangeListener(null);
                switchCompat.setChecked(pairingOptions.enabled);
                switchCompat.setEnabled(!epgSourcesAdvancedActivity.loading);
                switchCompat.setOnCheckedChangeListener(new PreferenceSwitchListener(this, pairingOptions, sourceViewHolder, 4));
                // Up is allowed except on the first row and down except on the last, and neither
                // while loading; a one-row list has both disabled, and disabled arrows are dimmed
                // to 0.3.
                boolean z2 = !epgSourcesAdvancedActivity.loading && i > 0;
                boolean z3 = !epgSourcesAdvancedActivity.loading && i < arrayList.size() - 1;
                View view2 = sourceViewHolder.moveUpButton;
                view2.setEnabled(z2);
                View view3 = sourceViewHolder.moveDownButton;
                view3.setEnabled(z3);
                sourceViewHolder.editButton.setEnabled(!epgSourcesAdvancedActivity.loading);
                sourceViewHolder.deleteButton.setEnabled(!epgSourcesAdvancedActivity.loading);
                view2.setAlpha(z2 ? 1.0f : 0.3f);
                view3.setAlpha(z3 ? 1.0f : 0.3f);
                // The up, down and delete buttons share one listener class with codes 0, 1 and 2;
                // each holds the position as it was at bind time.
                view2.setOnClickListener(new PositionClickListener(this, i, 0));
                view3.setOnClickListener(new PositionClickListener(this, i, 1));
                // Edit also needs the source object, so it gets both the PairingOptions and the
                // position, with code 3.
                sourceViewHolder.editButton.setOnClickListener(new DispatchingClickListener(this, pairingOptions, i, 3));
                sourceViewHolder.deleteButton.setOnClickListener(new PositionClickListener(this, i, 2));
                return;
            case 3:
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) ((FavoriteChannelsFragment) this.source).channels.get(i);
                String str = chaineTVEntity.name;
                // A channel with no name shows its numeric id as text.
                if (str == null) {
                    str = String.valueOf(chaineTVEntity.id);
                }
                groupViewHolder.nameView.setText(str);
                groupViewHolder.countView.setVisibility(0);
                // The count view shows the 1-based position, which is why moveItem rebinds every
                // row between the two positions.
                groupViewHolder.countView.setText(String.valueOf(i + 1));
                // The selected row is the one whose position equals the fragment's selectedIndex;
                // it shows the selection view and the selected state.
                boolean z4 = i == ((FavoriteChannelsFragment) groupViewHolder.adapter.source).selectedIndex;
                groupViewHolder.selectionView.setVisibility(z4 ? 0 : 8);
                groupViewHolder.itemView.setSelected(z4);
                groupViewHolder.itemView.setOnFocusChangeListener(new FocusListener(groupViewHolder, 7));
                groupViewHolder.itemView.setOnClickListener(new l_2(groupViewHolder, 5));
                groupViewHolder.itemView.setOnKeyListener(new KeyEventHandler(groupViewHolder, 9));
                return;
            case 4:
                ExistingSourceViewHolder existingSourceViewHolder = (ExistingSourceViewHolder) holder;
                EditEpgSourceDialogFragment editEpgSourceDialogFragment = (EditEpgSourceDialogFragment) this.source;
                EpgSourceEntry epgSourceEntry = (EpgSourceEntry) editEpgSourceDialogFragment.existingSourceList.get(i);
                // The title falls back to the URL when the name is blank, so the URL can appear
                // twice in the row.
                existingSourceViewHolder.titleView.setText(EditEpgSourceDialogFragment.isNotBlank(epgSourceEntry.name) ? epgSourceEntry.name : epgSourceEntry.url);
                existingSourceViewHolder.urlView.setText(epgSourceEntry.url);
                existingSourceViewHolder.sourcesView.setText(editEpgSourceDialogFragment.getString(R.string.epg_sources_advanced_existing_sources_format, new Object[]{epgSourceEntry.label}));
                existingSourceViewHolder.playlistsView.setText(editEpgSourceDialogFragment.getString(R.string.epg_sources_advanced_existing_playlists_format, new Object[]{epgSourceEntry.tag}));
                ArrayList arrayList2 = epgSourceEntry.items;
                EpgAssignmentAdapter epgAssignmentAdapter = existingSourceViewHolder.playlistAdapter;
                // The nested chip adapter's list is reused across binds, so it is cleared and
                // refilled here; otherwise a recycled row would keep the previous entry's chips.
                // Entries are trimmed, and null or blank ones are dropped.
                ArrayList arrayList3 = (ArrayList) epgAssignmentAdapter.source;
                arrayList3.clear();
                if (arrayList2 != null) {
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        String trimToNull = EditEpgSourceDialogFragment.trimToNull((String) it.next());
                        if (EditEpgSourceDialogFragment.isNotBlank(trimToNull)) {
                            arrayList3.add(trimToNull);
                        }
                    }
                }
                // The whole chip list has been replaced, so a full refresh is sent rather than
                // item-level changes.
                epgAssignmentAdapter.notifyDataSetChanged();
                // Whether the chip strip shows depends on the raw items list being non-empty, not
                // on how many chips were kept.
                boolean z5 = arrayList2 != null && !arrayList2.isEmpty();
                existingSourceViewHolder.playlistRecycler.setVisibility(z5 ? 0 : 8);
                if (z5) {
                    // The nested list returns to its first chip, so a recycled row does not keep
                    // the old scroll offset.
                    existingSourceViewHolder.playlistRecycler.scrollToPosition(0);
                }
                boolean z6 = i == editEpgSourceDialogFragment.selectedIndex;
                existingSourceViewHolder.itemView.setActivated(z6);
                existingSourceViewHolder.itemView.setSelected(z6);
                // 4 is View.INVISIBLE, so the check icon keeps its space and the row layout does
                // not shift when the selection changes.
                existingSourceViewHolder.selectedIcon.setVisibility(z6 ? 0 : 4);
                existingSourceViewHolder.itemView.setOnClickListener(new MultiActionClickListener(this, existingSourceViewHolder, 0));
                existingSourceViewHolder.itemView.setOnFocusChangeListener(null);
                return;
            default:
                ((PlaylistChipViewHolder) holder).textView.setText((CharSequence) ((ArrayList) this.source).get(i));
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // Counts come from the same lists that binding reads, so the two must always use the same
        // source for a given viewType.
        switch (this.viewType) {
            case 0:
                return ((EpgChannelAssignmentGroupAutoFragment) this.source).selectedProposals.size();
            case 1:
                return ((EpgChannelAssignmentListFragment) this.source).filteredChannels.size();
            case 2:
                return ((EpgSourcesAdvancedActivity) this.source).sources.size();
            case 3:
                return ((FavoriteChannelsFragment) this.source).channels.size();
            case 4:
                return ((EditEpgSourceDialogFragment) this.source).existingSourceList.size();
            default:
                return ((ArrayList) this.source).size();
        }
    }

    @Override
    public long getItemId(int i) {
        // Only favourites have real ids: the channel id, or -1 (RecyclerView.NO_ID) for a position
        // outside the list. Every other type falls back to the base adapter.
        switch (this.viewType) {
            case 3:
                if (i < 0) {
                    return -1L;
                }
                FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) this.source;
                ArrayList arrayList = favoriteChannelsFragment.channels;
                if (i >= arrayList.size()) {
                    return -1L;
                }
                return ((ChaineTVEntity) arrayList.get(i)).id;
            default:
                return super.getItemId(i);
        }
    }

    public EpgAssignmentAdapter(FavoriteChannelsFragment favoriteChannelsFragment) {
        this.viewType = 3;
        this.source = favoriteChannelsFragment;
        // Stable ids must be turned on before any observer is registered, which is why it happens
        // in the constructor; with them on, getItemId lets RecyclerView track channels across
        // moves.
        setHasStableIds(true);
    }

    /**
     * Negative, out-of-range or equal positions are ignored. The item is removed and then inserted
     * at the target: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D]. Notifications are sent for the
     * move and for the range 0..2, so every row between the two positions rebinds its number.
     */
    public static void moveItem(EpgAssignmentAdapter epgAssignmentAdapter, int i, int i2) {
        if (i < 0 || i2 < 0) {
            return;
        }
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) epgAssignmentAdapter.source;
        ArrayList arrayList = favoriteChannelsFragment.channels;
        if (i >= arrayList.size() || i2 >= arrayList.size() || i == i2) {
            return;
        }
        arrayList.add(i2, (ChaineTVEntity) arrayList.remove(i));
        epgAssignmentAdapter.notifyItemMoved(i, i2);
        // Selection follows the moved item, and selectionEnabled records that it has been moved;
        // toggleSelection checks this when the row is tapped again.
        favoriteChannelsFragment.selectedIndex = i2;
        favoriteChannelsFragment.selectionEnabled = true;
        epgAssignmentAdapter.notifyItemRangeChanged(Math.min(i, i2), Math.abs(i - i2) + 1);
        epgAssignmentAdapter.notifyItemChanged(i2);
        // Posted to the fragment's RecyclerView so it runs after the notifications above have been
        // handled; it receives the adapter and the new position.
        favoriteChannelsFragment.recyclerView.post(new b_2(epgAssignmentAdapter, i2, 7));
    }

    /**
     * -1 (RecyclerView.NO_POSITION) is ignored. Tapping the selected row clears the selection, and
     * if the item was moved while selected, startPreload runs first. Tapping another row selects
     * it, resets the moved flag and rebinds both the old and new rows.
     */
    public static void toggleSelection(EpgAssignmentAdapter epgAssignmentAdapter, int i) {
        if (i == -1) {
            return;
        }
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) epgAssignmentAdapter.source;
        int i2 = favoriteChannelsFragment.selectedIndex;
        if (i2 == i) {
            if (favoriteChannelsFragment.selectionEnabled) {
                epgAssignmentAdapter.startPreload();
            }
            favoriteChannelsFragment.selectedIndex = -1;
            favoriteChannelsFragment.selectionEnabled = false;
            epgAssignmentAdapter.notifyItemChanged(i);
            GroupManagementFragment groupManagementFragment = favoriteChannelsFragment.parentGroupFragment;
            if (groupManagementFragment != null) {
                // The parent's help text is set to false when the selection is cleared and to true
                // when a row is selected; it is skipped if there is no parent fragment.
                groupManagementFragment.updateHelpText(false);
                return;
            }
            return;
        }
        favoriteChannelsFragment.selectedIndex = i;
        favoriteChannelsFragment.selectionEnabled = false;
        if (i2 != -1) {
            epgAssignmentAdapter.notifyItemChanged(i2);
        }
        epgAssignmentAdapter.notifyItemChanged(i);
        GroupManagementFragment groupManagementFragment2 = favoriteChannelsFragment.parentGroupFragment;
        if (groupManagementFragment2 != null) {
            groupManagementFragment2.updateHelpText(true);
        }
    }

    public void startPreload() {
        FavoriteChannelsFragment favoriteChannelsFragment = (FavoriteChannelsFragment) this.source;
        // The active user and playlist ids are read on the calling thread, where requireContext
        // throws if the fragment is detached. They are passed, with the adapter and code 2, to a
        // task run on the shared background executor.
        BackgroundExecutor.EXECUTOR.execute(new i_2(2, SessionManager.getInstance(favoriteChannelsFragment.requireContext()).getActiveUserId(), SessionManager.getInstance(favoriteChannelsFragment.requireContext()).getActivePlaylistId(), this));
    }

    /** The screen whose list this adapter shows (same as source). */
    public Object getFragment() {
        return source;
    }
}
