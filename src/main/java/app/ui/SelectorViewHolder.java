package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** Row of a plain radio selector dialog (OptionsAdapter mode 2): its label and radio icon. */
public final class SelectorViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelView;
    public final ImageView iconView;

    public SelectorViewHolder(View itemView) {
        super(itemView);
        this.labelView = itemView.findViewById(R.id.selectorItemLabel);
        this.iconView = itemView.findViewById(R.id.selectorItemIcon);
    }
}
