package app.history;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Keys on a watch history row (kind 1): UP and DOWN move through the list the films screen's
 * way; other keys keep their default handling.
 */
public final class PendingSwitch implements View.OnKeyListener {
    public final FilmHistoryAdapter adapter;
    public final int kind;

    public PendingSwitch(FilmHistoryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
        if (!(view.getParent() instanceof RecyclerView) || !(adapter.context instanceof FilmsActivity)) return false;
        return ((FilmsActivity) adapter.context).moveFocusFromParent((RecyclerView) view.getParent(), keyCode);
    }
}
