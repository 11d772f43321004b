/*
 * Holds the views of one channel assignment row so a RecyclerView adapter can fill them without
 * calling findViewById again on every bind: the channel name, tvg id, preferred source, mode,
 * mapping count and a configure icon.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public final class AssignmentViewHolder extends RecyclerView.ViewHolder {
    public final TextView channelName;
    public final TextView channelTvgId;
    public final TextView preferredSource;
    public final TextView mode;
    public final TextView mappingCount;
    public final ImageView configureButton;

    public AssignmentViewHolder(View itemView) {
        super(itemView);
        // Each lookup returns null if the inflated layout has no view with that id.
        channelName = itemView.findViewById(R.id.tvAssignmentChannelName);
        channelTvgId = itemView.findViewById(R.id.tvAssignmentChannelTvgId);
        preferredSource = itemView.findViewById(R.id.tvAssignmentPreferredSource);
        mode = itemView.findViewById(R.id.tvAssignmentMode);
        mappingCount = itemView.findViewById(R.id.tvAssignmentMappingCount);
        configureButton = itemView.findViewById(R.id.ivConfigureChannelAssignment);
    }
}
