/*
 * Handles a click in a premium prompt by opening the subscription or trial screen chosen by the
 * action index given at construction, then dismissing the shown dialog or overlay through AppUtils
 * and calling owner.onDialogClosed(). Indexes 2 and 4, and any value not listed, ask
 * SubscriptionManager whether a trial is still available. If one is, the trial screen opens;
 * otherwise the trial-already-used dialog is shown. Every branch ends with the owner callback.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.auth.SubscriptionManager;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Click listener that navigates to a premium activity and closes the dialog based on the provided
 * action index.
 */
public final class ActionClickListener implements View.OnClickListener {

	private final Activity activity;
    /**
     * Selects the branch in onClick and is fixed for the listener's lifetime, so each button needs
     * its own instance.
     */
    private final int action;
    private final MultiScreenCallback owner;

    public ActionClickListener(Activity activity, MultiScreenCallback owner, int action) {
    	this.activity = activity;
        this.owner = owner;
    	this.action = action;
    }

	@Override
	public void onClick(View v) {
        switch (action) {
		case 0:
			Intent i = new Intent(activity , SubscriptionActivity.class);
			activity.startActivity(i);
            // Dismissal runs after startActivity, so the prompt closes only once the next screen
            // has been requested.
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		case 1:
			Intent i2 = new Intent(activity , SubscriptionActivity.class);
			activity.startActivity(i2);
			// Close dialog
            AppUtils.dismissPremiumOverlay();
            owner.onDialogClosed();
			break;
		case 2: // Free trial prompt
			// Availability is read at click time, so a trial used after the prompt appeared leads
			// to the already-used dialog.
			if (SubscriptionManager.getInstance(activity).isTrialAvailable()) {
				Intent trialIntent = new Intent(activity, PremiumTrialPresentationActivity.class);
				activity.startActivity(trialIntent);
				AppUtils.dismissPremiumOverlay();
			} else {
				AppUtils.showTrialAlreadyUsedDialog(activity);
				AppUtils.dismissPremiumOverlay();
			}
            owner.onDialogClosed();
			break;
		case 3: {
			// Open subscriptions with automatic purchase restore
			Intent restoreIntent = new Intent(activity, SubscriptionActivity.class);
			// These two boolean extras ask the subscription screen to restore purchases when it
			// opens and to close itself once the restore succeeds. The keys must match what that
			// activity reads.
			restoreIntent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
			restoreIntent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
			activity.startActivity(restoreIntent);
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		}
		// Uses the same trial check as index 2, but closes the regular dialog rather than the
		// premium overlay.
		case 4:
			if (SubscriptionManager.getInstance(activity).isTrialAvailable()) {
				Intent trialIntent = new Intent(activity, PremiumTrialPresentationActivity.class);
				activity.startActivity(trialIntent);
				AppUtils.dismissDialog();
				owner.onDialogClosed();
			} else {
				AppUtils.showTrialAlreadyUsedDialog(activity);
				AppUtils.dismissDialog();
				owner.onDialogClosed();
			}
			break;
		case 5:
			Intent i4 = new Intent(activity, SubscriptionActivity.class);
			activity.startActivity(i4);
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		case 6: {
			// Open subscriptions with automatic purchase restore
			Intent restoreIntent = new Intent(activity, SubscriptionActivity.class);
			restoreIntent.putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true);
			restoreIntent.putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
			activity.startActivity(restoreIntent);
            AppUtils.dismissDialog();
            owner.onDialogClosed();
			break;
		}
		// Any index outside 0 to 6, such as 7 or -1, falls back to the trial prompt with the
		// regular dialog dismissal.
		default:
			if (SubscriptionManager.getInstance(activity).isTrialAvailable()) {
				Intent trialIntent = new Intent(activity, PremiumTrialPresentationActivity.class);
				activity.startActivity(trialIntent);
				AppUtils.dismissDialog();
				owner.onDialogClosed();
			} else {
				AppUtils.showTrialAlreadyUsedDialog(activity);
				AppUtils.dismissDialog();
				owner.onDialogClosed();
			}
			break;
		}
	}

}
