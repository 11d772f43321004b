/*
 * Row holder for GroupListAdapter that looks up the group name, item count and selection views
 * once, at creation, so binding needs no repeated findViewById calls.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.GroupListAdapter;

import com.apollogroup.tvplayer.R;

public final class GroupViewHolder2 extends RecyclerView.ViewHolder {
	public final GroupListAdapter adapter;
	public final     View    viewSelected;
	public final TextView    tvGroupName;
	public final TextView    tvItemCount;

    /**
     * findViewById returns null for an id that is absent from the inflated layout, so each field
     * is non-null only when the row layout contains that view.
     */
    public GroupViewHolder2(GroupListAdapter a, View itemView) { super(itemView);
    	adapter = a;
        tvGroupName   = itemView.findViewById(R.id.tvGroupName);
        tvItemCount   = itemView.findViewById(R.id.tvItemCount);
        ImageView ivHandle = itemView.findViewById(R.id.ivHandle);
        viewSelected  = itemView.findViewById(R.id.viewSelected);
    }
}
