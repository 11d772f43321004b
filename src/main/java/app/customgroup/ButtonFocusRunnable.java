/*
 * Moves remote or keyboard focus between two buttons, using an integer kind fixed at construction.
 * Each kind focuses the preferred button, or the other one if only that one is visible. It then
 * schedules a follow-up 100 ms later on that button's queue, either another instance of this class
 * or a FocusRetryRunnable, so focus lost during layout can be taken back.
 */
package app.customgroup;

import android.util.Log;
import android.widget.Button;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import app.ui.FocusRetryRunnable;
import app.util.AppUtils;

public final class ButtonFocusRunnable implements Runnable {
    public final int kind;
    public final Button secondButton;

    /**
     * The first argument is stored in secondButton and the second in firstButton. run treats the
     * first argument as the preferred button, so callers must pass the preferred one first.
     */
    public ButtonFocusRunnable(Button button, Button button2, int i) {
        this.kind = i;
        this.secondButton = button;
        this.firstButton = button2;
    }

    public final Button firstButton;

    @Override
    public final void run() {
        Button button = this.secondButton;
        Button button2 = this.firstButton;
        switch (this.kind) {
            case 0:
                int i = PremiumTrialPresentationActivity.INITIAL_PAGE;
                button.requestFocus();
                // Kind 1 runs after the delay. It takes focus back only when neither button holds
                // it, so a user who has already moved to the other button keeps that choice.
                button.postDelayed(new ButtonFocusRunnable(button, button2, 1), 100L);
                break;
            case 1:
                int i2 = PremiumTrialPresentationActivity.INITIAL_PAGE;
                if (!button.hasFocus() && !button2.hasFocus()) {
                    button.requestFocus();
                    Log.d("TrialDialog", "Focus forcé sur btnStay");
                }
                break;
            case 2:
                // A visibility of 0 is View.VISIBLE. When neither button is visible, nothing is
                // focused and no retry is posted.
                if (button.getVisibility() == 0) {
                    button.requestFocus();
                    button.postDelayed(new FocusRetryRunnable(button, 3), 100L);
                } else if (button2.getVisibility() == 0) {
                    button2.requestFocus();
                    button2.postDelayed(new FocusRetryRunnable(button2, 4), 100L);
                }
                break;
            case 3:
                // Kind 3 acts only while the shared overlay flag is set, so a retry queued after
                // the overlay closed does nothing.
                if (AppUtils.overlayShowing) {
                    if (button.getVisibility() == 0) {
                        button.requestFocus();
                        button.postDelayed(new FocusRetryRunnable(button, 5), 100L);
                    } else if (button2.getVisibility() == 0) {
                        button2.requestFocus();
                        button2.postDelayed(new FocusRetryRunnable(button2, 6), 100L);
                    }
                }
                break;
            default:
                if (button.getVisibility() == 0) {
                    button.requestFocus();
                    button.postDelayed(new FocusRetryRunnable(button, 1), 100L);
                } else if (button2.getVisibility() == 0) {
                    button2.requestFocus();
                    button2.postDelayed(new FocusRetryRunnable(button2, 2), 100L);
                }
                break;
        }
    }
}
