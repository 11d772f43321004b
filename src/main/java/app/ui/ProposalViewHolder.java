/*
 * Holds the views of one proposal row, so a RecyclerView adapter can bind data without repeated
 * view lookups. The constructor resolves all eight views once from the inflated item view.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;

public final class ProposalViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView channelName;
    public final TextView confidence;
    public final TextView currentChannel;
    public final TextView reason;
    public final Button manualButton;
    public final Button acceptButton;
    public final TextView suggestedChannel;
    public final TextView sourceChip;

    /**
     * findViewById returns null for any id the inflated row does not contain, so every field
     * depends on the row layout defining all eight ids.
     */
    public ProposalViewHolder(View itemView) {
        super(itemView);
        channelName = itemView.findViewById(R.id.tvProposalChannelName);
        confidence = itemView.findViewById(R.id.tvProposalConfidence);
        currentChannel = itemView.findViewById(R.id.tvProposalCurrent);
        suggestedChannel = itemView.findViewById(R.id.tvProposalSuggested);
        sourceChip = itemView.findViewById(R.id.tvProposalSourceChip);
        reason = itemView.findViewById(R.id.tvProposalReason);
        manualButton = itemView.findViewById(R.id.btnProposalManual);
        acceptButton = itemView.findViewById(R.id.btnProposalAccept);
    }
}
