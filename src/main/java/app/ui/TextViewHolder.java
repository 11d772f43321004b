/*
 * RecyclerView holder whose titleView stays null until code outside the constructor assigns it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TextViewHolder(View view) {
        super(view);
    }
}
