/*
 * LiveData observer for the trial screen. Kind 0 receives a Boolean and, when it is true, shows
 * the activation success toast and closes the screen. Any other kind receives a String and shows
 * it as a toast.
 */
package app.customgroup;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import app.util.AppUtils;

public final class PremiumTrialObserver implements Observer {
    public final PremiumTrialPresentationActivity activity;
    public final int kind;

    public PremiumTrialObserver(PremiumTrialPresentationActivity premiumTrialPresentationActivity, int i) {
        this.kind = i;
        this.activity = premiumTrialPresentationActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        PremiumTrialPresentationActivity premiumTrialPresentationActivity = this.activity;
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                int i = PremiumTrialPresentationActivity.INITIAL_PAGE;
                // booleanValue is called without a null check, so this kind expects only non-null
                // values. A false value leaves the screen open.
                if (bool.booleanValue()) {
                    AppUtils.makeToast(premiumTrialPresentationActivity, premiumTrialPresentationActivity.getString(R.string.trial_activation_success), 1).show();
                    premiumTrialPresentationActivity.finish();
                }
                break;
            default:
                String str = (String) obj;
                int i3 = PremiumTrialPresentationActivity.INITIAL_PAGE;
                // Null and empty strings are skipped, so clearing the error message with an empty
                // value shows no toast.
                if (str != null && !str.isEmpty()) {
                    AppUtils.makeToast(premiumTrialPresentationActivity, str, 1).show();
                }
                break;
        }
    }
}
