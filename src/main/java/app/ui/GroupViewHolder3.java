/*
 * Holds a group row's name TextView. updateSelected marks the row as selected and keeps the name
 * selected while the row is either selected or focused.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public class GroupViewHolder3 extends RecyclerView.ViewHolder {
    public final TextView groupName;

    public GroupViewHolder3(View v) {
        super(v);
        this.groupName = (TextView) v.findViewById(R.id.group_name);
    }

    public void updateSelected(boolean selected) {
        itemView.setSelected(selected);
        groupName.setSelected(selected || itemView.hasFocus());
    }
}
