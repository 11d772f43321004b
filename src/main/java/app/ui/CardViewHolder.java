package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Card of the channel history row: channel logo and name, the programme watched, its time range
 * and how far it has run. dateFormat and builder are reused for the time text on each bind.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    public final View background;
    public final ImageView logo;
    public final TextView channelName;
    public final TextView programmeTitle;
    public final TextView time;
    public final ProgressBar progress;
    public final DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final StringBuilder builder = new StringBuilder();

    public CardViewHolder(View itemView) {
        super(itemView);
        background = itemView.findViewById(R.id.historyCardBackground);
        logo = itemView.findViewById(R.id.historyChannelLogo);
        channelName = itemView.findViewById(R.id.historyChannelName);
        programmeTitle = itemView.findViewById(R.id.historyProgrammeTitle);
        time = itemView.findViewById(R.id.historyProgrammeTime);
        progress = itemView.findViewById(R.id.historyProgress);
    }
}
