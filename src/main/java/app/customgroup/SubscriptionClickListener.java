/*
 * Click handler for the subscription screen's buttons, chosen by action: restore purchases, a
 * no-op, Google sign-in, revoking this device after confirmation, or redeeming the entered code.
 * Restore runs SubscriptionActionRunnable kind 2 directly, so its pending guard is shared with
 * every other caller of that kind.
 */
package app.customgroup;

import android.app.Dialog;
import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.ui.ActionClickListener3;
import app.ui.DialogShowHandler;
import app.dialog.DialogBuilder;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final int action;
    public final SubscriptionActivity activity;

    public SubscriptionClickListener(SubscriptionActivity subscriptionActivity, int i) {
        this.action = i;
        this.activity = subscriptionActivity;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (this.action) {
            case 0: {
                int i = SubscriptionActivity.DEFAULT_FLAG;
                new SubscriptionActionRunnable(subscriptionActivity, 2).run();
                return;
            }
            case 1: {
                int i = SubscriptionActivity.DEFAULT_FLAG;
                // Action 1 does nothing beyond reading a static field.
                return;
            }
            case 2: {
                int i = SubscriptionActivity.DEFAULT_FLAG;
                subscriptionActivity.onSignInClicked();
                return;
            }
            case 3: {
                int i = SubscriptionActivity.DEFAULT_FLAG;
                SubscriptionViewModel model = subscriptionActivity.viewModel;
                // Only offer to revoke the device when no other operation is running.
                if (model != null && model.subscriptionManager.currentDevice() != null
                        && !Boolean.TRUE.equals(model.subscriptionManager.processing.getValue())) {
                    // A null processing value counts as not processing, because
                    // Boolean.TRUE.equals is false for null. A missing current device or view
                    // model means no dialog at all.
                    DialogBuilder builder = new DialogBuilder(subscriptionActivity, R.style.AlertDialogTheme);
                    builder.setTitle(R.string.fire_revoke_device_confirm_title);
                    builder.setMessage(R.string.fire_revoke_device_confirm_message);
                    // Only the positive button carries an action, ActionClickListener3 kind 6. The
                    // negative button is given a null listener.
                    Dialog dialog = builder.setPositiveButton(R.string.fire_revoke_device_confirm_positive,
                                    new ActionClickListener3(subscriptionActivity, 6))
                            .setNegativeButton(R.string.fire_revoke_device_confirm_negative, null).create();
                    // The show listener is set before show so that it runs when the dialog first
                    // appears.
                    dialog.setOnShowListener(new DialogShowHandler(subscriptionActivity, dialog, 10));
                    dialog.show();
                }
                return;
            }
            default: {
                int i = SubscriptionActivity.DEFAULT_FLAG;
                // Any action number above 3 redeems the entered code.
                subscriptionActivity.redeemFireCode();
                return;
            }
        }
    }
}
