/*
 * Adapter for the playlist navigator list; it can show an extra settings row at adapter position
 * 0, ahead of the playlists in its current list. Because of that row, lookups go through
 * toAdapterPosition and toPlaylistIndex, which shift positions by one when hasSettingsEntry is
 * true. Selection is stored as a playlist index. A change to it, or to list focus, posts an
 * AdapterPositionRunnable for each row it affects. A bind carrying the SELECTION_CHANGED payload
 * only recomputes the highlight. Row key events come back through handleKey. On the attached
 * RecyclerView, D-pad DOWN on the last row calls the focusFirst helper and UP on the first row
 * calls focusLast.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

import androidx.core.content.ContextCompat;

public final class KeyNavigator extends ListAdapter implements ItemKeyHandler {

    /* ---------- CONSTANTES ---------- */
    public static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";
    /**
     * Index into getCurrentList(), not an adapter position; convert it with toAdapterPosition
     * before refreshing a row.
     */
    public int selectedPosition = -1; // -1 = aucune sélection
    public boolean listFocused = false; // true si le RecyclerView a le focus
    /**
     * When true, adapter position 0 is the settings row and every playlist sits one position
     * later; for example, playlist index 2 is adapter position 3.
     */
    public boolean hasSettingsEntry = false;

    public final VideoPlayerActivity_TV activity;
    /**
     * Set on attach and cleared on detach; handleKeyNavigation skips the focus helpers while it is
     * null.
     */
    public RecyclerView recyclerView;

    /**
     * Part of the highlight rule: a selected row is not drawn as selected while this is true.
     */
    public boolean pressed = false;
    public MarkerInterface settingsListener;

    /**
     * cancelPendingRunnable removes pendingRunnable through this handler. The row refreshes below
     * are posted through separate Handler instances, so removeCallbacksAndMessages on this handler
     * does not reach them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public androidx.activity.MultiActionRunnable pendingRunnable;

    public final VideoPlayerActivity_TV clickListener;

    /* ---------- NAVIGATION HAUT / BAS ---------- */
    public final boolean handleKeyNavigation(KeyTarget holder, int keyCode, KeyEvent event) {
        // Only key-down is handled; returning false for other actions lets the event go on to
        // other handlers.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // This is an adapter position, so it includes the settings row. When that row is present,
        // UP on it (position 0) triggers the wrap, not UP on the first playlist.
        final int position = holder.getBindingAdapterPosition();

        /* BAS → dernier item */
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && position != RecyclerView.NO_POSITION
                && position == getItemCount() - 1) {

            // The key is consumed even with no RecyclerView attached, so focus then stays on the
            // row.
            if (recyclerView != null) {
                androidx.leanback.widget.k1_2.focusFirst(recyclerView);
            }
            return true;
        }

        /* HAUT → premier item */
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && position == 0) {

            if (recyclerView != null) {
                androidx.leanback.widget.k1_2.focusLast(recyclerView);
            }
            return true;
        }

        // Other keys and positions return false, so the default focus search handles them.
        return false;
    }

    /* ---------- API ---------- */

    @Override
    public final int getItemCount() {
        // Adds one for the settings row; for example, 4 playlists plus the entry give 5.
        return super.getItemCount() + (hasSettingsEntry ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // View type 0 is the settings row and 1 a playlist; onCreateViewHolder inflates the same
        // layout for both.
        return isSettingsPosition(position) ? 0 : 1;
    }

    public final boolean isSettingsPosition(int position) {
        return hasSettingsEntry && position == 0;
    }

    /**
     * Styles the settings row with a leading icon, an ellipsized single line and the playlist text
     * style. It then wires the row's click, focus and key listeners, using mode 0 for focus and
     * key.
     */
    public final void bindSettingsEntry(KeyTarget holder) {
        final VideoPlayerActivity_TV activity = this.activity;
        final TextView groupName = holder.groupName;

        groupName.setText(activity.getString(R.string.navigator_live_settings_entry_label));
        groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.ic_settings_outline_border), null, null, null);
        // Converts 10 dp to pixels; at density 2.0 this is Math.round(20.0f), which is 20.
        groupName.setCompoundDrawablePadding(Math.round(10.0f * activity.getResources().getDisplayMetrics().density));
        groupName.setEllipsize(TextUtils.TruncateAt.END);
        groupName.setHorizontallyScrolling(false);
        groupName.setSingleLine(true);
        groupName.setGravity(Gravity.CENTER_VERTICAL);
        holder.itemView.setBackground(AppUtils.createTabStateDrawable(activity));
        AppUtils.applyTextSizeWithConfig(groupName, AppUtils.getUiTextSize(activity), 3);
        AppUtils.applyFontFamily(groupName);
        VideoPlayerActivity_TV.styleNavigatorText(groupName, "playlist");

        // On this row the selected state follows focus, while playlist rows use selectedPosition.
        holder.itemView.setSelected(holder.itemView.hasFocus());
        groupName.setSelected(holder.itemView.hasFocus());
        holder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 11));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, holder, 0));
        holder.itemView.setOnKeyListener(new KeyForwardListener(this, holder, 0));
    }

    public void setOnNavigatorSettingsClickListener(MarkerInterface listener) {
        this.settingsListener = listener;
    }

    /**
     * Removes the queued runnable, if any, and clears the field, so a second call does nothing.
     */
    public final void cancelPendingRunnable() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    public final void setSelectedPosition(int newPosition) {
        // Setting the same index again posts no row refresh.
        if (newPosition == selectedPosition) return;

        // Si position hors limites, désélection simple
        if (newPosition == -1 || newPosition < 0 || newPosition >= getCurrentList().size()) {
            // The bound is the playlist count, excluding the settings row. The old index is kept
            // so that its row can be refreshed.
            int oldPosition = selectedPosition;

            selectedPosition = -1;

            // Only the previously selected row is refreshed. If nothing was selected, -1 converts
            // to NO_POSITION and nothing is posted.
            int oldAdapterPosition = toAdapterPosition(oldPosition);
            if (oldAdapterPosition != RecyclerView.NO_POSITION) {
                new Handler(Looper.getMainLooper()).post(new AdapterPositionRunnable(this, oldAdapterPosition, 0));
            }
            return;
        }

        // Both the old and the new row are refreshed, each by its own posted runnable: mode 2 for
        // the row losing selection and mode 3 for the row gaining it.
        int oldPosition = selectedPosition;
        selectedPosition = newPosition;

        int oldAdapterPosition = toAdapterPosition(oldPosition);
        int newAdapterPosition = toAdapterPosition(selectedPosition);

        if (oldAdapterPosition != RecyclerView.NO_POSITION) {
            new Handler(Looper.getMainLooper()).post(new AdapterPositionRunnable(this, oldAdapterPosition, 2));
        }
        if (newAdapterPosition != RecyclerView.NO_POSITION) {
            new Handler(Looper.getMainLooper()).post(new AdapterPositionRunnable(this, newAdapterPosition, 3));
        }
    }

    /**
     * Linear scan that skips null entries. The first matching id wins, and an unknown id leaves
     * the selection unchanged.
     */
    public final void selectPlaylistById(long playlistId) {
        for (int i = 0; i < getCurrentList().size(); i++) {
            PlaylistEntity entity = (PlaylistEntity) getCurrentList().get(i);
            if (entity != null && entity.getPlaylistId() == playlistId) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    /**
     * Returns NO_POSITION for -1 or for an index outside the current list. For example, with the
     * settings row present, index 0 maps to adapter position 1.
     */
    public final int toAdapterPosition(int playlistPosition) {
        if (playlistPosition == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION;
        if (playlistPosition < 0 || playlistPosition >= getCurrentList().size()) return RecyclerView.NO_POSITION;
        return playlistPosition + (hasSettingsEntry ? 1 : 0);
    }

    /**
     * Inverse of toAdapterPosition: the settings row and out-of-range positions give NO_POSITION.
     * For example, with the settings row present, adapter position 3 gives index 2.
     */
    public final int toPlaylistIndex(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION || isSettingsPosition(adapterPosition)) {
            return RecyclerView.NO_POSITION;
        }
        int playlistIndex = adapterPosition - (hasSettingsEntry ? 1 : 0);
        if (playlistIndex < 0 || playlistIndex >= getCurrentList().size()) {
            return RecyclerView.NO_POSITION;
        }
        return playlistIndex;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the focus helpers in handleKeyNavigation; listFocused is synced below so the
        // highlight rule starts from the real focus state.
        this.recyclerView = recyclerView;

        // Synchroniser l'état initial
        listFocused = recyclerView.hasFocus();
    }

    // Quand le focus passe de/vers le RecyclerView :
    public final void setListFocused(boolean hasFocus) {
        // If focus is unchanged, nothing is posted. Otherwise only the selected row is refreshed,
        // since only its highlight depends on listFocused.
        if (listFocused == hasFocus) return;
        listFocused = hasFocus;

        // Mettre à jour uniquement l'item sélectionné
        int adapterPosition = toAdapterPosition(selectedPosition);
        if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < getItemCount()) {
            new Handler(Looper.getMainLooper()).post(new AdapterPositionRunnable(this, adapterPosition, 1));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A bind without payloads takes the same full path as a bind with a non-matching payload.
        bindPlaylistItem((KeyTarget) holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        KeyTarget keyHolder = (KeyTarget) holder;
        // The settings row is always rebound in full, whatever the payload.
        if (isSettingsPosition(position)) {
            bindSettingsEntry(keyHolder);
            return;
        }

        int playlistIndex = toPlaylistIndex(position);
        if (playlistIndex == RecyclerView.NO_POSITION) return;

        // A SELECTION_CHANGED payload only recomputes the highlight; any other non-empty payload
        // list still triggers a full bind.
        if (!payloads.isEmpty() && payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            // Mise à jour de l'état de sélection
            boolean shouldBeSelected = playlistIndex == selectedPosition && !listFocused && !pressed;
            keyHolder.updateSelected(shouldBeSelected);
        } else {
            // Bind complet
            bindPlaylistItem(keyHolder, position);
        }
    }

    public final void bindPlaylistItem(KeyTarget holder, int position) {
        if (isSettingsPosition(position)) {
            bindSettingsEntry(holder);
            return;
        }

        final int playlistIndex = toPlaylistIndex(position);
        if (playlistIndex == RecyclerView.NO_POSITION) return;

        // getItem takes the playlist index, not the adapter position.
        final PlaylistEntity playlist = (PlaylistEntity) getItem(playlistIndex);

        String name = playlist != null ? playlist.getName() : null;
        // A null, empty or whitespace-only name falls back to the default label, formatted with
        // the playlist id, or with 0 when the entry is null.
        if (name == null || name.trim().isEmpty()) {
            name = activity.getString(
                    R.string.text_playlist_default,
                    playlist != null ? playlist.getPlaylistId() : 0L
            );
        }

        final TextView groupName = holder.groupName;
        // Undoes the icon, padding and ellipsizing that bindSettingsEntry applies, so a playlist
        // row looks the same whatever the holder showed before.
        groupName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        groupName.setCompoundDrawablePadding(0);
        groupName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        groupName.setHorizontallyScrolling(true);
        groupName.setSingleLine(true);
        groupName.setGravity(Gravity.CENTER_VERTICAL);
        holder.itemView.setBackground(AppUtils.createTabStateDrawable(activity));

        holder.groupName.setText(name);
        AppUtils.applyTextSizeWithConfig(holder.groupName, AppUtils.getUiTextSize(activity), 3);
        AppUtils.applyFontFamily(holder.groupName);
        VideoPlayerActivity_TV.styleNavigatorText(holder.groupName, "playlist");

        // The row is highlighted only when it is the selected playlist, the list lacks focus and
        // pressed is false. For example, while focus is inside the list, no row is highlighted.
        boolean shouldBeSelected = playlistIndex == selectedPosition && !listFocused && !pressed;
        holder.updateSelected(shouldBeSelected);

        // The focus and key listeners take mode 1 here, against mode 0 on the settings row.
        holder.itemView.setOnClickListener(new SelectPlaylistListener(this, holder, 0));
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(this, holder, 1));
        holder.itemView.setOnKeyListener(new KeyForwardListener(this, holder, 1));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        final View view =
                LayoutInflater.from(activity)
                        .inflate(R.layout.item_channel_group_navigator, parent, false);
        // Both view types use this holder; its groupName is the view the bind methods style.
        return new KeyTarget(view);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Clearing the reference makes handleKeyNavigation skip the focus helpers; listFocused
        // goes back to its unfocused default.
        this.recyclerView = null;
        listFocused = false;

        cancelPendingRunnable();
        // Drops anything still queued on mainHandler. Runnables posted through the separate
        // Handlers in setSelectedPosition and setListFocused are not affected.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /* ---------- INIT ---------- */
    public KeyNavigator(VideoPlayerActivity_TV activity, DiffCallback diffCallback, VideoPlayerActivity_TV clickListener) {
        // diffCallback drives ListAdapter's list diffing; activity supplies the strings, resources
        // and inflater used by the bind methods.
        super(diffCallback);
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /** Keys of a row, forwarded by KeyForwardListener. */
    @Override
    public final boolean handleKey(KeyTarget holder, int keyCode, KeyEvent event) {
        return handleKeyNavigation(holder, keyCode, event);
    }
}
