/*
 * Lists the subtitle tracks behind an extra first row for "off", so each adapter position is one
 * more than its index in tracks. Binding labels each row, checks the row at selectedIndex and
 * sends the focus there, and gives each row an ItemClickListener with its position, the tracks and
 * the recycler.
 */
package app.ui;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.media3.common.Format;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.apollogroup.tvplayer.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subtitle track list of the live player: row 0 turns subtitles off, row n is track n-1. The
 * selected row is checked; a click applies the track (ItemClickListener mode 0).
 */
public final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final VideoPlayerActivity_TV activity;
    public final ArrayList<TrackGroupInfo> tracks;
    public final RecyclerView recycler;
    /**
     * This is an adapter position, not a track index: 0 means subtitles off and n means
     * tracks.get(n-1).
     */
    public int selectedIndex;

    public TrackAdapter(VideoPlayerActivity_TV activity, ArrayList<TrackGroupInfo> tracks, RecyclerView recycler, int selectedIndex) {
        this.activity = activity;
        this.tracks = tracks;
        this.recycler = recycler;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // The extra row is for "off", so an empty track list still shows one row.
        return tracks.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(parent.getContext());
        row.setCheckMarkDrawable(android.R.drawable.btn_radio); // checked or not as the row's state
        row.setFocusable(true);
        row.setBackgroundResource(R.drawable.focus_background);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(32, 20, 32, 20);
        return new PlayerOptionViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckedTextView row = (CheckedTextView) holder.itemView;
        if (position == 0) {
            row.setText(activity.getString(R.string.player_subtitles_off));
        } else {
            // Each entry holds a track group and the track's index within it, and the label is
            // read from that single track's format.
            Format format = tracks.get(position - 1).trackGroup.getFormat(tracks.get(position - 1).index);
            // The label falls back from the format's own label, to its language's display name in
            // the device locale, to "#" plus the row position. The third track with neither label
            // nor language shows "#3".
            String label = !TextUtils.isEmpty(format.label) ? format.label
                    : !TextUtils.isEmpty(format.language) ? new Locale(format.language).getDisplayLanguage() : "#" + position;
            row.setText(label);
        }
        row.setChecked(position == selectedIndex);
        if (position == selectedIndex) {
            row.post(row::requestFocus); // the dialog opens on the row in use
        }
        // The listener is set again on each bind because a recycled row may have held another
        // position.
        row.setOnClickListener(new ItemClickListener(this, position, tracks, recycler));
    }
}
