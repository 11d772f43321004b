/*
 * One click handler serves four buttons of the group auto-assignment fragment; mode picks the
 * action, and every action reads or changes the fragment's shared fields. Mode 0 goes back: it
 * pops the back stack, or finishes the activity with an optional result, or shows the list. Mode 1
 * selects every unselected high-confidence proposal. Mode 2 moves the fixed playlist id to the
 * next value in a cycle built from the loaded options. Any other mode gathers the selected match
 * candidates and a country summary and submits a ProfileUpdateTask on the fragment's executor.
 * Modes 1 and 2 persist their changes with saveState.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.lookup.ChannelSettings;
import app.lookup.PairingCode;
import app.lookup.PairingOptions;
import app.util.AppUtils;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.EpgChannelAssignmentActivity;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.ArrayList;
import java.util.Iterator;

public final class EpgAutoAssignmentClickListener implements View.OnClickListener {
    /**
     * 0 is back, 1 is select reliable, 2 is cycle the fixed source, and any other value is apply.
     */
    public final int mode;
    public final EpgChannelAssignmentGroupAutoFragment fragment;

    public EpgAutoAssignmentClickListener(EpgChannelAssignmentGroupAutoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(View view) {
        // Used as a scratch variable by the loops in mode 1 and in the apply branch.
        Object host;
        switch(this.mode) {
            case 0:
                // With no host the click does nothing. A non-null host is cast to
                // EpgChannelAssignmentActivity.
                EpgAssignmentHost assignmentHost = this.fragment.getAssignmentHost();
                if (assignmentHost != null) {
                    EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) assignmentHost;
                    androidx.fragment.app.FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    // Pop the back stack if possible, otherwise leave the screen
                    if (supportFragmentManager.getBackStackEntryCount() > 0) {
                        supportFragmentManager.popBackStack();
                    } else if (activity.returnToCallerOnRootBack) {
                        // -1 is Activity.RESULT_OK. The result carries the playlist id only when
                        // the activity asks for one; otherwise it just finishes.
                        if (activity.returnPlaylistResult) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_epg_playlist_id", activity.playlistId);
                            activity.setResult(-1, intent);
                        }
                        activity.finish();
                    } else {
                        activity.showList(-1, false);
                    }
                }
                break;
            case 1:
                EpgChannelAssignmentGroupAutoFragment fragment = this.fragment;
                int selectedCount = 0;
                // selectedProposals holds one SelectionState3 per proposal; its selected flag
                // records the user's choice.
                Iterator state = fragment.selectedProposals.iterator();

                while(state.hasNext()) {
                    host = state.next();
                    if (host != null) {
                        SelectionState3 stateItem = (SelectionState3)host;
                        ChannelSettings item = stateItem.item;
                        // Only proposals that are newly switched on are counted. If every reliable
                        // one is already selected, the count stays 0 and the toast is shown
                        // instead.
                        if (EpgChannelAssignmentGroupAutoFragment.isHighConfidence(item) && !stateItem.selected) {
                            stateItem.selected = true;
                            ++selectedCount;
                        }
                    }
                }

                // The list, the summary and the saved state are refreshed only when at least one
                // proposal changed.
                if (selectedCount > 0) {
                    fragment.proposalAdapter.notifyDataSetChanged();
                    fragment.updateSummary();
                    fragment.saveState();
                } else {
                    AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.epg_channel_assignment_group_auto_no_reliable), 0).show();
                }
                break;
            case 2:
                EpgChannelAssignmentGroupAutoFragment cycleFragment = this.fragment;
                // Clicks are ignored while the fragment is loading.
                if (!cycleFragment.loading) {
                    ArrayList<Long> expirations = new ArrayList();
                    // -1 goes first so that the cycle also passes through the "no fixed source"
                    // value.
                    expirations.add(-1L);
                    Iterator playlistIterator = cycleFragment.playlists.iterator();

                    while(playlistIterator.hasNext()) {
                        Object playlistItem = playlistIterator.next();
                        if (playlistItem != null) {
                            PairingOptions option = (PairingOptions)playlistItem;
                            Long value = option.expiresAt;
                            // Only non-null positive expiresAt values join the cycle. Duplicates
                            // are not removed.
                            if (value != null && value > 0L) {
                                expirations.add(option.expiresAt);
                            }
                        }
                    }

                    // More than one entry means at least one option besides -1.
                    if (expirations.size() > 1) {
                        int currentIndex = 0;

                        // If the current value is not in the list, currentIndex stays 0 and the
                        // next value is the first real option. For example, with [-1, 10, 20], a
                        // current value of 20 is found at index 2 and (2 + 1) % 3 gives 0, so the
                        // value returns to -1.
                        for(int index = 0; index < expirations.size(); ++index) {
                            if (expirations.get(index).longValue() == cycleFragment.fixedPlaylistId) {
                                currentIndex = index;
                                break;
                            }
                        }

                        int nextIndex = (currentIndex + 1) % expirations.size();
                        cycleFragment.fixedPlaylistId = expirations.get(nextIndex);
                        cycleFragment.updateSummary();
                        cycleFragment.saveState();
                    } else {
                        // With no options, the value is reset to -1. Only the fixed-source label
                        // is refreshed, not the whole summary.
                        cycleFragment.fixedPlaylistId = -1L;
                        cycleFragment.updateFixedSourceLabel();
                        cycleFragment.saveState();
                        break;
                    }
                }
                break;
            default:
                EpgChannelAssignmentGroupAutoFragment fragment2 = this.fragment;
                // Applying is ignored while a previous apply or load is running.
                if (!fragment2.loading) {
                    ArrayList<PairingCode> proposals = new ArrayList();
                    ArrayList<String> categories = new ArrayList();
                    Iterator stateIterator = fragment2.selectedProposals.iterator();

                    while(stateIterator.hasNext()) {
                        Object stateObject = stateIterator.next();
                        if (stateObject != null) {
                            SelectionState3 selectedState = (SelectionState3)stateObject;
                            ChannelSettings settings = selectedState.item;
                            // A proposal is sent only if it is both selected and accepted by
                            // isMatchCandidate.
                            if (selectedState.selected && EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(settings)) {
                                PairingCode proposal = new PairingCode();
                                // Each PairingCode takes quality as ttlSeconds and subtitleTrack
                                // as sessionId.
                                proposal.ttlSeconds = settings.quality;
                                proposal.sessionId = settings.subtitleTrack;
                                proposals.add(proposal);
                                String country = settings.language;
                                // A null language becomes "". Blank or whitespace-only languages
                                // are then skipped, so they never appear in the summary.
                                String trimmedCountry = country != null ? country.trim() : null;
                                if (trimmedCountry == null) {
                                    trimmedCountry = "";
                                }

                                if (!TextUtils.isEmpty(trimmedCountry)) {
                                    categories.add(trimmedCountry);
                                }
                            }
                        }
                    }

                    // Up to four distinct names, then " +n" for the rest
                    String countrySummary = null;
                    if (!categories.isEmpty()) {
                        // Keeps the first-seen order. The contains check is linear, so the cost
                        // grows with the square of the number of categories.
                        ArrayList<String> distinctCategories = new ArrayList();
                        Iterator categoryIterator = categories.iterator();

                        String category;
                        while(categoryIterator.hasNext()) {
                            host = categoryIterator.next();
                            category = host != null ? ((String)host).trim() : null;
                            if (category == null) {
                                category = "";
                            }

                            if (!TextUtils.isEmpty(category) && !distinctCategories.contains(category)) {
                                distinctCategories.add(category);
                            }
                        }

                        if (!distinctCategories.isEmpty()) {
                            // For example, the six distinct names FR, DE, IT, ES, UK and US give
                            // "FR, DE, IT, ES +2".
                            int shownCount = Math.min(4, distinctCategories.size());
                            StringBuilder summaryBuilder = new StringBuilder();

                            for(int shownIndex = 0; shownIndex < shownCount; ++shownIndex) {
                                if (shownIndex > 0) {
                                    summaryBuilder.append(", ");
                                }

                                category = (String)distinctCategories.get(shownIndex);
                                summaryBuilder.append(category);
                            }

                            int remaining = distinctCategories.size() - shownCount;
                            if (remaining > 0) {
                                summaryBuilder.append(" +").append(remaining);
                            }

                            countrySummary = summaryBuilder.toString();
                        }
                    }

                    // The apply goes ahead if there is at least one proposal or if the validated
                    // fixed playlist id is positive.
                    long fixedPlaylistId = fragment2.validatePlaylist(fragment2.fixedPlaylistId);
                    if (!proposals.isEmpty() || fixedPlaylistId > 0L) {
                        // Loading is set before the task is submitted, so this branch and mode 2
                        // ignore further clicks while it is true.
                        fragment2.setLoading(true);
                        ProfileUpdateTask runnable = new ProfileUpdateTask(fragment2, proposals, fixedPlaylistId, countrySummary, 0);
                        fragment2.executor.execute(runnable);
                        break;
                    }

                    // Neither proposals nor a fixed playlist: the user is told that nothing is
                    // selected.
                    AppUtils.makeToast(fragment2.requireContext(), fragment2.getString(R.string.epg_channel_assignment_group_auto_apply_none_selected), 0).show();
                }
        }

    }
}
