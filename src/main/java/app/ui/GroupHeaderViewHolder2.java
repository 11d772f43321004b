/*
 * Holds a group header row's name, count and accent views, looked up once when the holder is
 * created so binding code can set them directly.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public final class GroupHeaderViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView groupName;
    public final TextView groupCount;
    public final View accent;

    public GroupHeaderViewHolder2(View view) {
        super(view);
        this.groupName = (TextView) view.findViewById(R.id.tvGroupName);
        this.groupCount = (TextView) view.findViewById(R.id.tvGroupCount);
        this.accent = view.findViewById(R.id.viewAccent);
    }
}
