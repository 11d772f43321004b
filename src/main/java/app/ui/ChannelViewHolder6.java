/*
 * RecyclerView view holder whose view fields and program title and time strings are left null by
 * the constructor; the code that binds the holder fills them in.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder6 extends RecyclerView.ViewHolder {
    public ImageView logo;
    public TextView title;
    public TextView description;
    public ProgressBar progressBar;
    public String programTitle;
    public String programTime;

    public ChannelViewHolder6(View view) {
        super(view);
    }
}
