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
    public final EpgAssignmentAdapter adapter;

    public GroupViewHolder(EpgAssignmentAdapter epgAssignmentAdapter, View itemView) {
        super(itemView);
        this.adapter = epgAssignmentAdapter;
        nameView = itemView.findViewById(R.id.tvGroupName);
        countView = itemView.findViewById(R.id.tvItemCount);
        selectionView = itemView.findViewById(R.id.viewSelected);
    }
}
