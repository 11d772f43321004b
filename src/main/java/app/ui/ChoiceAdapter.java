/*
 * Shows a dialog list as radio rows built in code, and keeps one checked row in selectedPosition.
 * The constructor reads that row from the player's current state: the selected audio track, or the
 * resize mode of the player view. Each bind checks and focuses the selected row. A kind 0 click
 * goes through select, which moves the check, then applies and stores the mode. A kind 1 click is
 * left to AudioTrackClickListener.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;
import java.util.Locale;

/**
 * Single-choice list of the live player's dialogs. Kind 0: aspect ratio (keep ratio, fill,
 * fixed height, fixed width); choosing a row applies that resize mode and stores it. Kind 1: the
 * audio tracks (TrackGroupHolder rows, the playing one checked); a row goes to
 * AudioTrackClickListener, playable when decoded or when it needs passthrough.
 */
public final class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Resize modes of the aspect ratio rows, in row order. */
    public static final int[] RESIZE_MODES = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH};

    public final VideoPlayerActivity_TV activity;
    public final List<?> items;
    public final RecyclerView recycler;
    public final int kind;
    /**
     * -1 means no row is checked, for example when the player view is absent or its mode is not in
     * RESIZE_MODES.
     */
    public int selectedPosition = -1;

    public ChoiceAdapter(VideoPlayerActivity_TV activity, List<?> items, RecyclerView recycler, int kind) {
        this.activity = activity;
        this.items = items;
        this.recycler = recycler;
        this.kind = kind;
        // The kind test sits in the loop condition, so kind 0 skips the loop; if several tracks
        // report selected, the last one wins.
        for (int i = 0; kind == 1 && i < items.size(); i++) {
            TrackGroupHolder track = (TrackGroupHolder) items.get(i);
            if (track.group.isTrackSelected(track.trackIndex)) {
                selectedPosition = i;
            }
        }
        if (kind == 0 && activity.playerView != null) {
            int mode = activity.playerView.getResizeMode();
            for (int i = 0; i < RESIZE_MODES.length; i++) {
                if (RESIZE_MODES[i] == mode) {
                    selectedPosition = i;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids stay unique but move with the rows.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(parent.getContext());
        row.setCheckMarkDrawable(android.R.drawable.btn_radio); // checked or not as the row's state
        row.setFocusable(true);
        row.setBackgroundResource(com.apollogroup.tvplayer.R.drawable.focus_background);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding values are raw pixels, not density-scaled.
        row.setPadding(32, 20, 32, 20);
        return new PlayerOptionViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CheckedTextView row = (CheckedTextView) holder.itemView;
        // The checked state is set again on every bind, so a recycled row never keeps a stale
        // check.
        row.setChecked(position == selectedPosition);
        if (kind == 1) {
            TrackGroupHolder track = (TrackGroupHolder) items.get(position);
            Format format = track.trackGroup.getFormat(track.trackIndex);
            // The label falls back from the format label to the language's display name, then to
            // "#" plus the 1-based position. A third track with neither shows "#3" followed by its
            // MIME type in parentheses.
            row.setText((!TextUtils.isEmpty(format.label) ? format.label : !TextUtils.isEmpty(format.language)
                    ? new Locale(format.language).getDisplayLanguage() : "#" + (position + 1)) + " (" + format.sampleMimeType + ")");
            // A track counts as playable when the player handles it, or when only its subtype is
            // unsupported, which the passthrough path covers.
            row.setOnClickListener(new AudioTrackClickListener(this, track.support == C.FORMAT_HANDLED
                    || track.support == C.FORMAT_UNSUPPORTED_SUBTYPE, position, track, recycler));
        } else {
            row.setText(String.valueOf(items.get(position)));
            // The position is read when the click happens rather than captured at bind time, so it
            // stays right after rows shift.
            row.setOnClickListener(v -> select(holder.getBindingAdapterPosition()));
        }
        if (position == selectedPosition) {
            // Posting defers the focus request until the row is attached and laid out.
            row.post(row::requestFocus);
        }
    }

    private void select(int position) {
        // NO_POSITION comes back when the clicked holder is no longer bound to a row.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        // The previously checked row is redrawn so its check clears; -1 means no row was checked.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        // The row index is also the index into RESIZE_MODES, so row 2 applies
        // RESIZE_MODE_FIXED_HEIGHT and stores it under tv_resize_mode in IPTVPrefs.
        if (position < RESIZE_MODES.length && activity.playerView != null) {
            activity.playerView.setResizeMode(RESIZE_MODES[position]);
            activity.getSharedPreferences("IPTVPrefs", VideoPlayerActivity_TV.MODE_PRIVATE).edit()
                    .putInt("tv_resize_mode", RESIZE_MODES[position]).apply();
        }
    }
}
