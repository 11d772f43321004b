/*
 * Moves focus inside a RecyclerView for one of two activities, chosen by kind. Kind 0 delegates to
 * the series details activity's retrying focus. The other kind drives the TV player's list
 * directly and scrolls to the target when it is not laid out.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.regex.Pattern;

/**
 * Runnable de focus.
 * Cas 0 : SerieDetailsActivity, focus sur la position suivante de la liste.
 * Autres : VideoPlayerActivity_TV, focus sur la position dans la liste,
 *   ou repli sur la liste elle-même si la position n'est pas valide.
 */
public final class FocusRunnable3 implements Runnable {
    public final BaseActivity activity;
    public final RecyclerView list;
    /**
     * Action 3 selects the player's focusChannelList fallback; any other action falls back to
     * plain list focus.
     */
    public final int action;
    public final int position;
    public final int kind;

    public FocusRunnable3(BaseActivity activity, RecyclerView list, int action, int position, int kind) {
        this.kind=kind;
        this.activity = activity;
        this.list = list;
        this.action = action;
        this.position = position;
    }

    @Override
    public final void run() {
        int position = this.position;
        int action = this.action;
        RecyclerView list = this.list;
        BaseActivity activity = this.activity;
        switch(this.kind) {
            case 0:
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                ((SerieDetailsActivity)activity).focusItemWithRetry(list, action, position + 1);
                break;
            default:
                int[] keyCombo = VideoPlayerActivity_TV.KEY_COMBO_OK_UP;
                VideoPlayerActivity_TV playerActivity = (VideoPlayerActivity_TV) activity;
                playerActivity.getClass();
                // The cast requires the list to use a LinearLayoutManager or none at all; any
                // other manager type throws ClassCastException.
                LinearLayoutManager llm = (LinearLayoutManager) list.getLayoutManager();
                if (llm == null || list.getAdapter() == null) {
                    if (action == 3) {
                        playerActivity.focusChannelList(list, llm);
                        break;
                    } else {
                        list.requestFocus();
                        break;
                    }
                } else if (position < 0 || position >= list.getAdapter().getItemCount()) {
                    if (action == 3) {
                        playerActivity.focusChannelList(list, llm);
                        break;
                    } else {
                        list.requestFocus();
                        break;
                    }
                } else {
                    // Only the sticky manager is told the target position; other linear managers
                    // just get the focus request below.
                    if (llm instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) llm).setFocusedPosition(list, position);
                    }
                    View view = llm.findViewByPosition(position);
                    // findViewByPosition returns null for positions that are not currently laid
                    // out, so those are handed to scrollToAndFocus.
                    if (view != null) {
                        view.requestFocus();
                        break;
                    } else {
                        VideoPlayerActivity_TV.scrollToAndFocus(list, llm, position);
                        break;
                    }
                }
        }
    }
}
