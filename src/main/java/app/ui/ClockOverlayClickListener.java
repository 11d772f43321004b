/*
 * Opens one of three dialogs for the player's clock overlay, picked by option: 0 opens a position
 * list, 1 opens an opacity slider, and any other value opens a size list. Each branch reads the
 * stored setting from the MultiHelper instance for the activity and clamps it to the range its
 * dialog can show. It then builds an AlertDialog in the transparent theme and passes it to the
 * activity's prepareDialog. Last, it sets a DialogDismissListener with its own code (4, 2 or 3)
 * and shows the dialog. The label given at construction goes to the listener that receives the
 * user's choice.
 */
package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.MultiHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ClockOverlayClickListener implements View.OnClickListener {
    /**
     * Chooses the dialog in onClick; only 0 and 1 have their own branches, so every other value
     * opens the size dialog.
     */
    public final int option;
    public final VideoPlayerActivity_TV player;
    /**
     * Not changed here; it is only passed on to the choice or confirm listener of the dialog that
     * opens.
     */
    public final TextView label;

    public ClockOverlayClickListener(VideoPlayerActivity_TV videoPlayerActivity_TV, TextView textView, int i) {
        this.option = i;
        this.player = videoPlayerActivity_TV;
        this.label = textView;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = this.label;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.player;
        switch (this.option) {
            case 0:
                int[] iArr = VideoPlayerActivity_TV.hiddenControlIds;
                MultiHelper multiHelper = MultiHelper.getInstance(videoPlayerActivity_TV);
                String[] strArr = {videoPlayerActivity_TV.getString(R.string.player_clock_overlay_position_top_left), videoPlayerActivity_TV.getString(R.string.player_clock_overlay_position_top_right), videoPlayerActivity_TV.getString(R.string.player_clock_overlay_position_bottom_left), videoPlayerActivity_TV.getString(R.string.player_clock_overlay_position_bottom_right)};
                // Clamps the stored position to a valid index into the four labels, so the checked
                // item always exists: a stored 7 becomes 3 (bottom right) and -1 becomes 0 (top
                // left).
                int max = Math.max(0, Math.min(3, multiHelper.getPlayerClockOverlayPosition()));
                // There is no positive button, so the choice is handled by the item listener with
                // code 1 as soon as a row is picked. Cancel has a null listener and only dismisses
                // the dialog.
                Dialog create2 = new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity_TV, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_position_title)).setSingleChoiceItems(strArr, max, new ClockOverlayOptionListener(videoPlayerActivity_TV, multiHelper, textView, 1)).setNegativeButton(android.R.string.cancel, null).create();
                // No custom layout is used here, so prepareDialog gets a null view; it runs before
                // show so its changes are in place when the dialog first appears.
                videoPlayerActivity_TV.prepareDialog(create2, null);
                create2.setOnDismissListener(new DialogDismissListener(videoPlayerActivity_TV, 4));
                create2.show();
                return;
            case 1:
                int[] iArr2 = VideoPlayerActivity_TV.hiddenControlIds;
                MultiHelper multiHelper2 = MultiHelper.getInstance(videoPlayerActivity_TV);
                // Inflated with no parent; setView below places it inside the dialog.
                View inflate = LayoutInflater.from(videoPlayerActivity_TV).inflate(R.layout.dialog_clock_opacity, null);
                TextView textView2 = (TextView) inflate.findViewById(R.id.textClockOpacityValue);
                SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.seekClockOpacity);
                // Opacity is kept as a percentage, so the stored value is clamped to 0–100: a
                // stored 130 shows as 100 and -5 shows as 0.
                int max2 = Math.max(0, Math.min(100, multiHelper2.getPlayerClockOverlayAlpha()));
                // Both lookups can return null if the layout lacks the id; the text and slider
                // setup are then skipped, but the dialog still opens.
                if (textView2 != null) {
                    textView2.setText(videoPlayerActivity_TV.formatOverlayOpacity(max2));
                }
                if (seekBar != null) {
                    // The maximum is set before the progress, because a SeekBar clamps its
                    // progress to the current maximum.
                    seekBar.setMax(100);
                    seekBar.setProgress(max2);
                    // Listener code 2 is given the value text view, not the overlay label.
                    seekBar.setOnSeekBarChangeListener(new SeekBarValueListener(videoPlayerActivity_TV, textView2, 2));
                }
                // The value is handed on only through the OK listener, together with the starting
                // value and a possibly null seekBar; Cancel closes without calling it.
                Dialog create3 = new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity_TV, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_opacity_title)).setView(inflate).setPositiveButton(android.R.string.ok, new DialogConfirmListener(videoPlayerActivity_TV, seekBar, max2, multiHelper2, this.label, 2)).setNegativeButton(android.R.string.cancel, null).create();
                // Unlike the list dialogs, the inflated layout is passed to prepareDialog here.
                videoPlayerActivity_TV.prepareDialog(create3, inflate);
                create3.setOnDismissListener(new DialogDismissListener(videoPlayerActivity_TV, 2));
                create3.show();
                return;
            default:
                int[] iArr3 = VideoPlayerActivity_TV.hiddenControlIds;
                MultiHelper multiHelper3 = MultiHelper.getInstance(videoPlayerActivity_TV);
                String[] strArr2 = {videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_small), videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_medium), videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_large)};
                // Three sizes exist, so the stored size is clamped to 0–2; for example, 5 selects
                // large.
                int max3 = Math.max(0, Math.min(2, multiHelper3.getPlayerClockOverlaySize()));
                // Same choice listener class as the position dialog, but code 0 instead of 1 tells
                // it that a size was picked.
                Dialog create4 = new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity_TV, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_title)).setSingleChoiceItems(strArr2, max3, new ClockOverlayOptionListener(videoPlayerActivity_TV, multiHelper3, textView, 0)).setNegativeButton(android.R.string.cancel, null).create();
                videoPlayerActivity_TV.prepareDialog(create4, null);
                create4.setOnDismissListener(new DialogDismissListener(videoPlayerActivity_TV, 3));
                create4.show();
                return;
        }
    }
}
