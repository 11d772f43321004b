/*
 * Bare RecyclerView holder; its constructor sets nothing, so titleView stays null until some code
 * assigns it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder2 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder2(View view) {
        super(view);
    }
}
