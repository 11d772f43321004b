package app.ui;

import android.os.Bundle;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Rebinds one grid row with a partial payload (for example "isFavorite"), so only that part of
 * the row is redrawn. Kind 0 is a series row, kind 1 a film row; both go to the grid adapter.
 */
public final class ItemPayloadTask implements Runnable {
    public final FilmsActivity activity;
    public final int position;
    public final Bundle payload;
    public final int kind;

    public ItemPayloadTask(FilmsActivity activity, int position, Bundle payload, int kind) {
        this.activity = activity;
        this.position = position;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilmsAdapter adapter = activity.filmsAdapter;
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) return;
        adapter.notifyItemChanged(position, payload);
    }
}
