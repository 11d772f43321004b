/*
 * Runnable of actions for the subscription screen, chosen by kind. The actions are: restore
 * purchases, move focus to the redeem button, open the code field with the soft keyboard, show a
 * billing-unavailable dialog, refresh the subscription after Google sign-in, or redeem the entered
 * code. It reads and writes the activity's busy and pending flags, which SubscriptionObserver and
 * the click listeners also use. The order in which those flags are set therefore decides which
 * actions take effect.
 */
package app.customgroup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.MutableLiveData;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.auth.BillingManager;
import app.auth.SubscriptionManager;
import app.util.AppUtils;
import app.dialog.DialogBuilder;

public final class SubscriptionActionRunnable implements Runnable {
    public final SubscriptionActivity activity;
    public final int kind;

    public SubscriptionActionRunnable(SubscriptionActivity subscriptionActivity, int i) {
        this.kind = i;
        this.activity = subscriptionActivity;
    }

    /**
     * Does nothing while the activity is finishing or destroyed, or while a purchase or redeem is
     * busy. Otherwise it takes focus out of the code field and gives it to the redeem button when
     * that button is shown, enabled and focusable. If not, focus goes to the activity's first
     * available control.
     */
    private final void moveFocusToRedeemButton() {
        int i = SubscriptionActivity.DEFAULT_FLAG;
        SubscriptionActivity subscriptionActivity = this.activity;
        if (!subscriptionActivity.isFinishing()) {
            boolean canFocusRedeem = false;
            if (!subscriptionActivity.isDestroyed() && !subscriptionActivity.isPurchaseBusy && !subscriptionActivity.isRedeemBusy) {
                View codeInput = subscriptionActivity.editTextFireCode;
                if (codeInput != null) {
                    // Clearing focus and hiding the caret first keeps the code field from looking
                    // active once focus moves away.
                    codeInput.clearFocus();
                    subscriptionActivity.editTextFireCode.setCursorVisible(false);
                }
                View redeemButton = subscriptionActivity.buttonFireRedeem;
                if (redeemButton != null && redeemButton.isShown() && subscriptionActivity.buttonFireRedeem.isEnabled() && subscriptionActivity.buttonFireRedeem.isFocusable()) {
                    canFocusRedeem = true;
                }
                if (canFocusRedeem) {
                    subscriptionActivity.buttonFireRedeem.requestFocus();
                } else {
                    subscriptionActivity.focusFirstAvailableControl();
                }
            }
        }
    }

    @Override
    public final void run() {
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i0 = SubscriptionActivity.DEFAULT_FLAG;
                // Kind 0 runs the restore action at once on the current thread rather than posting
                // it.
                new SubscriptionActionRunnable(subscriptionActivity, 2).run();
                break;
            case 1:
                moveFocusToRedeemButton();
                break;
            case 2:
                // isRestorePending turns a second restore request into a no-op while one is
                // pending. SubscriptionObserver ends the restore by calling onRestoreFinished.
                if (!subscriptionActivity.isRestorePending && subscriptionActivity.viewModel != null) {
                    subscriptionActivity.isRestorePending = true;
                    View restoreButton = subscriptionActivity.buttonRestorePurchases;
                    if (restoreButton != null) {
                        restoreButton.setEnabled(false);
                    }
                    View view = subscriptionActivity.progressBarLoading;
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    AppUtils.makeToast(subscriptionActivity, subscriptionActivity.getString(R.string.status_restauration_des_achats_en_cours), 0).show();
                    SubscriptionManager subscriptionManager = subscriptionActivity.viewModel.subscriptionManager;
                    if (subscriptionManager != null) {
                        Context context = subscriptionManager.context;
                        BillingManager billingManager = BillingManager.getInstance(context);
                        // The result is reported through the manager's errorMessage LiveData with
                        // postValue, which is valid from any thread. Observers receive it as a
                        // status message.
                        MutableLiveData errorMessage = subscriptionManager.errorMessage;
                        if (billingManager == null) {
                            errorMessage.postValue(context.getString(R.string.error_service_facturation_indisponible));
                        } else {
                            errorMessage.postValue(context.getString(R.string.error_service_facturation_indisponible));
                        }
                    }
                }
                break;
            case 3:
                subscriptionActivity.editTextFireCode.requestFocus();
                subscriptionActivity.editTextFireCode.setCursorVisible(true);
                subscriptionActivity.editTextFireCode.selectAll();
                InputMethodManager inputMethodManager = (InputMethodManager) subscriptionActivity.getSystemService("input_method");
                // showSoftInput returns false when the keyboard could not be shown, and
                // toggleSoftInput is then tried as a fallback.
                if (inputMethodManager != null && !inputMethodManager.showSoftInput(subscriptionActivity.editTextFireCode, 0)) {
                    inputMethodManager.toggleSoftInput(0, 0);
                }
                break;
            case 4:
                int i = SubscriptionActivity.DEFAULT_FLAG;
                try {
                    // The OK button uses DismissClickListener kind 0, which only dismisses the
                    // dialog.
                    new DialogBuilder(subscriptionActivity).setTitle(subscriptionActivity.getString(R.string.dialog_mode_developpement)).setMessage(subscriptionActivity.getString(R.string.dialog_le_service_google_play_billing_nest_pas_disponible)).setPositiveButton(android.R.string.ok, new DismissClickListener(0)).setIcon(android.R.drawable.ic_dialog_info).show();
                } catch (Exception e) {
                    // The dialog is informational only; failures are ignored.
                }
                break;
            case 5:
                // Kind 5 uses the activity's subscriptionManager without a null check.
                // GoogleSignInHandler queues it only after checking that field is non-null.
                subscriptionActivity.subscriptionManager.refreshSubscription("subscription_google_auth");
                break;
            default:
                int i6 = SubscriptionActivity.DEFAULT_FLAG;
                subscriptionActivity.redeemFireCode();
                break;
        }
    }
}
