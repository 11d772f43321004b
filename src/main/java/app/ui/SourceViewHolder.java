/*
 * Caches the text views, switch and action buttons of one source row in a RecyclerView list. Each
 * is looked up by id once in the constructor, so every bind reuses it instead of searching the
 * view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

// ViewHolder

public final class SourceViewHolder extends RecyclerView.ViewHolder {
    public final TextView priorityView;
    public final TextView statusView;
    public final TextView programCountView;
    public final TextView urlView;
    public final TextView labelView;
    public final View programCountProgress;
    public final SwitchCompat enabledSwitch;
    public final ImageButton moveUpButton;
    public final ImageButton moveDownButton;
    public final ImageButton editButton;
    public final ImageButton deleteButton;

    /**
     * Each field is final and set only here. findViewById returns null for an id missing from
     * itemView's layout, and that field then stays null for the holder's whole life.
     */
    public SourceViewHolder(View itemView) {
        super(itemView);
        priorityView = itemView.findViewById(R.id.tvSourcePriority);
        statusView = itemView.findViewById(R.id.tvSourceStatus);
        programCountView = itemView.findViewById(R.id.tvSourceProgramCount);
        urlView = itemView.findViewById(R.id.tvSourceUrl);
        labelView = itemView.findViewById(R.id.tvSourceLabel);
        // Typed as a plain View, so only View methods such as visibility changes are available
        // without a cast.
        programCountProgress = itemView.findViewById(R.id.pbSourceProgramCount);
        enabledSwitch = itemView.findViewById(R.id.switchSourceEnabled);
        moveUpButton = itemView.findViewById(R.id.btnMoveUp);
        moveDownButton = itemView.findViewById(R.id.btnMoveDown);
        editButton = itemView.findViewById(R.id.btnEditSource);
        deleteButton = itemView.findViewById(R.id.btnDeleteSource);
    }
}
