package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Holds one group row's views, found once per holder, plus the adapter that created it.
 */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView countView;
    public final View selectionView;
    /** Logo of the channel the row stands for (rows of channel lists), may be null. */
    public final android.widget.ImageView logoView;
    /** Extra line shown for channels with a source (filled from the channel's details), may be null. */
    public final View detailsView;
    public final EpgAssignmentAdapter adapter;

    public GroupViewHolder(EpgAssignmentAdapter epgAssignmentAdapter, View itemView) {
        super(itemView);
        this.adapter = epgAssignmentAdapter;
        nameView = itemView.findViewById(R.id.tvGroupName);
        countView = itemView.findViewById(R.id.tvItemCount);
        selectionView = itemView.findViewById(R.id.viewSelected);
        logoView = itemView.findViewById(R.id.ivGroupLogo);
        detailsView = itemView.findViewById(R.id.groupDetails);
    }

    /**
     * Text views whose marquee TabSelectTask starts (by selecting them): the row's title, subtitle,
     * name and label, each null in rows without it. Looked up once the item view is set.
     */
    public final TextView titleText = itemView.findViewById(R.id.tvTitle);
    public final TextView subtitleText = itemView.findViewById(R.id.tvSubtitle);
    public final TextView nameText = itemView.findViewById(R.id.tvGroupName);
    public final TextView labelText = itemView.findViewById(R.id.tvLabel);
    /** Shows whether the row's group is visible: hidden groups are dimmed, null (unknown) shows it as visible. */
    public void setVisibilityState(Boolean visible) {
        itemView.setAlpha(Boolean.FALSE.equals(visible) ? 0.5f : 1f);
    }
}
