/*
 * RecyclerView holder that looks up tabTextView once when created, so binding reuses the cached
 * reference.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

public final class TabViewHolder extends RecyclerView.ViewHolder {
    public TextView tabText;

    public TabViewHolder(View itemView) {
        super(itemView);
        this.tabText = itemView.findViewById(R.id.tabTextView);
    }
}
