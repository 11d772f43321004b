/*
 * Click handler for the trial presentation screen: kind 0 drives the main action button, and any
 * other kind opens the exit confirmation. The main button first pages through the feature pager,
 * then checks trial eligibility and activates the trial through the view model. The view model's
 * loading, error and trial-activated LiveData fields carry the outcome to whatever observes them.
 * The exit dialog gets its stay, exit and key handlers before it is shown.
 */
package app.customgroup;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

import app.auth.SubscriptionManager;
import app.ui.ActionClickListener;
import app.ui.DialogDismissListener;
import app.ui.DialogShowListener2;
import app.ui.KeyNavigationListener;
import app.util.AppUtils;
import app.dialog.AppDialog;
import app.dialog.DialogBuilder;

public final class PremiumTrialClickListener implements View.OnClickListener {
    public final PremiumTrialPresentationActivity activity;
    public final int kind;

    public PremiumTrialClickListener(PremiumTrialPresentationActivity premiumTrialPresentationActivity, int i) {
        this.kind = i;
        this.activity = premiumTrialPresentationActivity;
    }

    @Override
    public final void onClick(View view) {
        PremiumTrialPresentationActivity premiumTrialPresentationActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int currentPage = premiumTrialPresentationActivity.currentPage;
                // Advance through the feature pages before starting the trial.
                if (currentPage < 2) {
                    // Pages run from 0 to 2, matching the three-item pager. On page 0 or 1 a click
                    // only moves one page forward; only a click on page 2 reaches the trial logic.
                    premiumTrialPresentationActivity.viewPager.setCurrentItem(currentPage + 1);
                } else if (!SubscriptionManager.getInstance(premiumTrialPresentationActivity).isTrialAvailable()) {
                    AppUtils.makeToast(premiumTrialPresentationActivity, premiumTrialPresentationActivity.getString(R.string.trial_already_used_message), 1).show();
                    premiumTrialPresentationActivity.finish();
                } else {
                    PremiumTrialViewModel viewModel = premiumTrialPresentationActivity.viewModel;
                    MutableLiveData errorMessage = viewModel.errorMessage;
                    SubscriptionManager subscriptionManager = viewModel.subscriptionManager;
                    MutableLiveData isLoading = viewModel.isLoading;
                    Boolean value = Boolean.TRUE;
                    // isLoading is set to true before any checks, and every branch below,
                    // including the catch, resets it to false.
                    isLoading.setValue(value);
                    try {
                        // Eligibility is checked again through the view model's own manager. An
                        // active premium blocks activation with a fixed message.
                        if (!subscriptionManager.isTrialAvailable()) {
                            errorMessage.setValue(viewModel.getApplication().getString(R.string.trial_already_used_message));
                            isLoading.setValue(Boolean.FALSE);
                        } else if (subscriptionManager.isPremiumActive()) {
                            errorMessage.setValue("You already have active Premium access.");
                            isLoading.setValue(Boolean.FALSE);
                        } else {
                            // Only this branch sets trialActivated. An exception from
                            // activateTrial goes to the catch, where its message is appended to
                            // the error text.
                            subscriptionManager.activateTrial();
                            viewModel.trialActivated.setValue(value);
                            isLoading.setValue(Boolean.FALSE);
                        }
                    } catch (Exception e) {
                        errorMessage.setValue("Error while activating the trial: " + e.getMessage());
                        isLoading.setValue(Boolean.FALSE);
                    }
                }
                return;
            }
            default: {
                int i = PremiumTrialPresentationActivity.INITIAL_PAGE;
                DialogBuilder builder = new DialogBuilder(premiumTrialPresentationActivity);
                View dialogView = premiumTrialPresentationActivity.getLayoutInflater().inflate(R.layout.dialog_trial_exit_confirmation, null);
                builder.setView(dialogView);
                // The dialog is not cancelable, so leaving it depends on the stay and exit buttons
                // and the key listener set below.
                builder.params.cancelable = false;
                AppDialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Keep the screen on while the dialog is shown.
                    dialog.getWindow().addFlags(128);
                }
                Button stayButton = dialogView.findViewById(R.id.btnStay);
                Button exitButton = dialogView.findViewById(R.id.btnExit);
                stayButton.setOnClickListener(new DialogDismissListener(dialog, 14));
                exitButton.setOnClickListener(new ActionClickListener(premiumTrialPresentationActivity, dialog, 26));
                dialogView.setOnKeyListener(new KeyNavigationListener(dialog, exitButton, stayButton, 2));
                // All listeners are attached before show, so the first show event and the first
                // key press already reach them.
                dialog.setOnShowListener(new DialogShowListener2(dialogView, stayButton, exitButton));
                dialog.show();
                return;
            }
        }
    }
}
