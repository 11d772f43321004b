package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;

/**
 * Row holder for a channel proposal. Its views are looked up once per holder so binding can reuse
 * them.
 */
public final class ProposalViewHolder extends androidx.recyclerview.widget.x1_2 {
    public final TextView channelName;
    public final TextView confidence;
    public final TextView currentChannel;
    public final TextView reason;
    public final Button manualButton;
    public final Button acceptButton;
    public final TextView suggestedChannel;
    public final TextView sourceChip;

    public ProposalViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id missing from the row layout, which leaves that field
        // null.
        channelName = itemView.findViewById(R.id_2.tvProposalChannelName);
        confidence = itemView.findViewById(R.id_2.tvProposalConfidence);
        currentChannel = itemView.findViewById(R.id_2.tvProposalCurrent);
        suggestedChannel = itemView.findViewById(R.id_2.tvProposalSuggested);
        sourceChip = itemView.findViewById(R.id_2.tvProposalSourceChip);
        reason = itemView.findViewById(R.id_2.tvProposalReason);
        manualButton = itemView.findViewById(R.id_2.btnProposalManual);
        acceptButton = itemView.findViewById(R.id_2.btnProposalAccept);
    }
}
