package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Keys of the series details screen. Kind 0 episode spotlight: LEFT/RIGHT step to the previous or
 * next episode. Kinds 1 and 2 description and "read more": CENTER/ENTER open the full
 * description. Kind 3 action buttons: DOWN goes to the episode list.
 */
public final class DetailsKeyListener implements View.OnKeyListener {
    public final SerieDetailsActivity activity;
    public final int kind;

    public DetailsKeyListener(SerieDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        SerieDetailsActivity a = activity;
        switch (kind) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return a.selectEpisodeRelative(-1);
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return a.selectEpisodeRelative(1);
                return false;
            case 1:
            case 2:
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    return a.showEpisodeSpotlightDialog();
                }
                return false;
            case 3:
            default:
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && a.episodesRecyclerView != null
                        && a.episodesRecyclerView.getAdapter() != null
                        && a.episodesRecyclerView.getAdapter().getItemCount() > 0) {
                    a.scrollToBottom();
                    a.focusItemWithRetry(a.episodesRecyclerView, 0, 0);
                    return true;
                }
                return false;
        }
    }
}
