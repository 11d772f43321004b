package app.ui;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

import java.util.List;

import app.lookup.ChannelSettings;
import app.lookup.PairingOptions;

/**
 * Main-thread step of the group auto-assignment screen once a load ends, selected by kind. Kind 0:
 * the playlist's EPG sources arrived (fixed source picker). Kind 1: the group's channels were
 * matched; each match becomes a proposal, ticked when it is a sure candidate.
 */
public final class EpgAssignmentLoaded implements Runnable {
    public final EpgChannelAssignmentGroupAutoFragment fragment;
    public final List<?> items;
    public final int kind;

    public EpgAssignmentLoaded(EpgChannelAssignmentGroupAutoFragment fragment, List<?> items, int kind) {
        this.fragment = fragment;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.playlists.clear();
                for (Object o : items) {
                    if (o instanceof PairingOptions) fragment.playlists.add((PairingOptions) o);
                }
                fragment.updateFixedSourceLabel();
                break;
            case 1:
                fragment.selectedProposals.clear();
                for (Object o : items) {
                    if (!(o instanceof ChannelSettings)) continue;
                    ChannelSettings match = (ChannelSettings) o;
                    // The matcher's result (EpgMatchRepository.matchChannel) under the names the
                    // proposal reads: quality = channel id, language = name, retryCount = certainty,
                    // audioTrack = current guide id, subtitleTrack = suggested one, timeout = its
                    // source, referrer = the evidence shown.
                    match.quality = match.channelId;
                    match.language = match.channelName != null ? match.channelName : "";
                    match.retryCount = match.certainty;
                    match.audioTrack = match.tvgId;
                    match.subtitleTrack = match.matchedKey;
                    match.timeout = match.sourceId;
                    match.referrer = match.channelEvidence;
                    ChannelSettings pc = EpgChannelAssignmentGroupAutoFragment.copyProposal(match);
                    pc.sourceId = match.sourceId;
                    pc.sourceLabel = match.sourceLabel;
                    pc.sourceCount = match.sourceCount;
                    boolean checked = EpgChannelAssignmentGroupAutoFragment.isMatchCandidate(pc)
                            && EpgChannelAssignmentGroupAutoFragment.isHighConfidence(pc);
                    fragment.selectedProposals.add(new SelectionState3(pc, checked));
                }
                if (fragment.proposalAdapter != null) {
                    fragment.proposalAdapter.notifyDataSetChanged();
                }
                fragment.setLoading(false);
                fragment.updateSummary();
                fragment.saveState();
                break;
            default:
                break;
        }
    }
}
