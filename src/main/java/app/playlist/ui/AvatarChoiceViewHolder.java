/*
 * Holds one avatar choice row in a RecyclerView: the avatar image and a frame around it, both
 * looked up by id once when the holder is made. Clicks and focus changes on the whole row go to
 * handlers built with this holder, and the owning adapter is kept in item.
 */
package app.playlist.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FocusListener;
import app.ui.SelectableListAdapter;

import com.apollogroup.tvplayer.R;
import com.google.android.material.datepicker.l_2;
import com.google.android.material.imageview.ShapeableImageView;

public final class AvatarChoiceViewHolder extends RecyclerView.ViewHolder {
    public final SelectableListAdapter item;
    public final View itemView;
    public final ShapeableImageView avatarView;
    /** Frame around the avatar, activated while it is the chosen one. */
    public final View selectionFrame;

    public AvatarChoiceViewHolder(SelectableListAdapter adapter, View view) {
        super(view);

        this.item = adapter;
        this.itemView = view;

        avatarView = view.findViewById(R.id.ivAvatarChoice);
        selectionFrame = view.findViewById(R.id.avatarSelectionFrame);

        view.setOnClickListener(new l_2(this, 19));
        view.setOnFocusChangeListener(new FocusListener(this, 16));
    }
}
