/*
 * RecyclerView holder for a row with a button; the button field stays null until assigned outside
 * the constructor.
 */
package app.playlist.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
    public Button button;

    public ButtonViewHolder(View view) {
        super(view);
    }
}
