package ui;

import android.view.View;
import android.widget.ImageView;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

/**
 * Header of a foldable settings block: a click opens or closes the block, turns the arrow and, on
 * opening, moves the focus to the block's first control. Kind 5 is the playlist settings page.
 */
public final class HeaderClickListener implements View.OnClickListener {
    public final PlaylistSettingsFragment fragment;
    public final View content;
    public final ImageView arrow;
    public final View firstFocusable;
    public final int kind;

    public HeaderClickListener(PlaylistSettingsFragment fragment, View content, ImageView arrow, View firstFocusable, int kind) {
        this.fragment = fragment;
        this.content = content;
        this.arrow = arrow;
        this.firstFocusable = firstFocusable;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        boolean open = content.getVisibility() != View.VISIBLE;
        content.setVisibility(open ? View.VISIBLE : View.GONE);
        arrow.animate().rotation(open ? 180f : 0f).setDuration(150L).start();
        fragment.updateFocusOrder();
        if (open && firstFocusable != null) {
            firstFocusable.post(firstFocusable::requestFocus);
        }
    }
}
