/*
 * LiveData observer for the subscription screen, with one kind per stream: the redeem busy flag,
 * the premium status, status and error messages, and redeem events. Each branch updates views and
 * the activity's shared flags (isRedeemBusy, isPurchaseBusy, isRestorePending), then calls back
 * into the activity so controls, code state and restore progress follow the latest value. Both the
 * premium branch and the message branch end a pending restore through onRestoreFinished. The
 * exception is messages that the code treats as still part of the restore.
 */
package app.customgroup;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.apollogroup.tvplayer.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.auth.RedeemEvent;
import app.auth.SubscriptionManager;
import app.lookup.AccessCodeError;
import ui.RedeemResult;
import app.util.AppUtils;
import androidx.core.content.ContextCompat;
import support.FileNameBuilder;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class SubscriptionObserver implements Observer {
    public final SubscriptionActivity activity;
    public final int kind;

    public SubscriptionObserver(SubscriptionActivity subscriptionActivity, int i) {
        this.kind = i;
        this.activity = subscriptionActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Boolean bool = (Boolean) obj;
                int i = SubscriptionActivity.DEFAULT_FLAG;
                // A null value counts as not busy, since Boolean.TRUE.equals is false for null.
                // Controls are then refreshed to match.
                subscriptionActivity.isRedeemBusy = Boolean.TRUE.equals(bool);
                subscriptionActivity.updateControlsState();
                return;
            }
            case 1: {
                Boolean bool = (Boolean) obj;
                // Null and false both fall through to the free-plan header below. Only true shows
                // the premium text.
                if (bool != null) {
                    int i = SubscriptionActivity.DEFAULT_FLAG;
                    if (bool) {
                        subscriptionActivity.textViewStatusHeader.setText(subscriptionActivity.getString(R.string.ui_formule_premium));
                        subscriptionActivity.textViewStatusHeader.setTextColor(ContextCompat.getColor(subscriptionActivity, R.color.white));
                        subscriptionActivity.textViewStatusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                        SharedPreferences prefs = subscriptionActivity.viewModel.subscriptionManager.prefs;
                        prefs.getBoolean("isLifetimePremium", false);
                        long expiryMillis = -1L;
                        if (1 == 0) {
                            expiryMillis = prefs.getLong("subscriptionExpiryDateMillis", -1L);
                        }
                        String formattedDate;
                        // Only a positive expiry time is formatted, as a medium-length date in the
                        // default locale. A formatting failure is logged and treated as no date.
                        if (expiryMillis > 0L) {
                            try {
                                Date date = new Date(expiryMillis);
                                formattedDate = DateFormat.getDateInstance(2, Locale.getDefault()).format(date);
                            } catch (Exception e) {
                                Log.e("SubscriptionManager", "Erreur lors du formatage de la date d'expiration", e);
                                formattedDate = null;
                            }
                        } else {
                            formattedDate = null;
                        }
                        if (formattedDate != null) {
                            // With a date, the renewal line shows the renewal label, a space, then
                            // the date. The branch then returns after the shared UI refresh.
                            subscriptionActivity.textViewRenewalDate.setText(subscriptionActivity.getString(R.string.ui_renouvellement_le) + " " + formattedDate);
                            subscriptionActivity.textViewRenewalDate.setVisibility(0);
                            subscriptionActivity.updateCodeStateDisplay(null);
                            subscriptionActivity.updateSubscriptionUi(bool);
                            subscriptionActivity.onRestoreFinished();
                            return;
                        }
                        // Without a date, the lifetime premium product id shows the lifetime label
                        // instead. Any other product hides the renewal line.
                        if ("wave_iptv_lifetime_premium".equals(subscriptionActivity.viewModel.subscriptionManager.activeProductId.getValue())) {
                            subscriptionActivity.textViewRenewalDate.setText(subscriptionActivity.getString(R.string.ui_abonnement_a_vie));
                            subscriptionActivity.textViewRenewalDate.setVisibility(0);
                            subscriptionActivity.updateCodeStateDisplay(null);
                            subscriptionActivity.updateSubscriptionUi(bool);
                            subscriptionActivity.onRestoreFinished();
                            return;
                        }
                        subscriptionActivity.textViewRenewalDate.setVisibility(8);
                        subscriptionActivity.updateCodeStateDisplay(null);
                        subscriptionActivity.updateSubscriptionUi(bool);
                        subscriptionActivity.onRestoreFinished();
                        return;
                    }
                }
                // Free-plan path for a null or false status: the secondary text color on the same
                // badge background, with the renewal line hidden.
                subscriptionActivity.textViewStatusHeader.setText(subscriptionActivity.getString(R.string.ui_formule_gratuite));
                subscriptionActivity.textViewStatusHeader.setTextColor(subscriptionActivity.getResources().getColor(R.color.text_secondary));
                subscriptionActivity.textViewStatusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                subscriptionActivity.textViewRenewalDate.setVisibility(8);
                // Every path of this branch ends with the same three calls. They clear the code
                // state, let the subscription UI follow the status, and end any pending restore.
                subscriptionActivity.updateCodeStateDisplay(null);
                subscriptionActivity.updateSubscriptionUi(bool);
                subscriptionActivity.onRestoreFinished();
                return;
            }
            case 2: {
                String message = (String) obj;
                int i = SubscriptionActivity.DEFAULT_FLAG;
                // Null or empty messages are ignored entirely: no toast and no change to the
                // restore state.
                if (message != null && !message.isEmpty()) {
                    // During a restore, an auth-required message is dropped when Firebase already
                    // has a signed-in, non-anonymous user. With an anonymous or missing user, the
                    // message goes on to the toast.
                    if (subscriptionActivity.isRestorePending && message.equals(subscriptionActivity.getString(R.string.dialog_authentification_requise))) {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (currentUser != null && !currentUser.isAnonymous()) {
                            Log.d("SubscriptionActivity",
                                    "Ignoring stale auth-required message during restore: user already authenticated");
                            return;
                        }
                    }
                    // During a restore, a connecting-to-billing message keeps the restore pending.
                    // Any other message, or any message outside a restore, ends the restore before
                    // the toast.
                    if (!subscriptionActivity.isRestorePending || !message.equals(subscriptionActivity.getString(R.string.status_connexion_service_facturation))) {
                        subscriptionActivity.onRestoreFinished();
                    }
                    AppUtils.makeToast(subscriptionActivity, message, 0).show();
                    // A message containing the development-mode text also queues the
                    // billing-unavailable dialog (SubscriptionActionRunnable kind 4) on the UI
                    // thread after the toast.
                    if (message.contains(subscriptionActivity.getString(R.string.text_mode_dveloppement_actif))) {
                        subscriptionActivity.runOnUiThread(new SubscriptionActionRunnable(subscriptionActivity, 4));
                    }
                }
                return;
            }
            default: {
                RedeemEvent event = (RedeemEvent) obj;
                View section = subscriptionActivity.fireRedeemLayout;
                // Redeem state updates only apply while the redeem section is visible.
                boolean sectionVisible = section != null && section.getVisibility() == 0;
                // A null event is ignored just like a hidden section, and in both cases
                // updateControlsState is not called.
                if (sectionVisible && event != null) {
                    // The event state is turned into an ordinal by FileNameBuilder.ordinalOf.
                    // Ordinal 0 hides the status line, 1 shows the loading text, 2 shows success
                    // and 3 shows an error. Any other ordinal only clears the busy flag.
                    switch (FileNameBuilder.ordinalOf(event.state)) {
                        case 0: {
                            subscriptionActivity.isPurchaseBusy = false;
                            View statusView = subscriptionActivity.textFireRedeemStatus;
                            if (statusView != null) {
                                statusView.setVisibility(8);
                            }
                            break;
                        }
                        case 1:
                            // isPurchaseBusy stays true during loading. This makes
                            // moveFocusToRedeemButton do nothing until a later event clears the
                            // flag.
                            subscriptionActivity.isPurchaseBusy = true;
                            subscriptionActivity.showRedeemStatus(R.color.text_secondary, subscriptionActivity.getString(R.string.fire_redeem_loading));
                            break;
                        case 2: {
                            subscriptionActivity.isPurchaseBusy = false;
                            TextView codeInput = subscriptionActivity.editTextFireCode;
                            if (codeInput != null) {
                                // The code shown comes from the activity's redeemCode or, when
                                // that is empty, from the manager's last redeemed code. For
                                // example, an empty redeemCode and a stored last code show the
                                // success text containing that code. With neither, the plain
                                // success text is shown and the code state receives null.
                                codeInput.setText("");
                            }
                            subscriptionActivity.onRedeemFinished();
                            String code = null;
                            if (!subscriptionActivity.redeemCode.isEmpty()) {
                                code = subscriptionActivity.redeemCode;
                            } else {
                                SubscriptionManager subscriptionManager = subscriptionActivity.subscriptionManager;
                                if (subscriptionManager != null) {
                                    code = subscriptionManager.getLastRedeemCode();
                                }
                            }
                            if (code != null && !code.isEmpty()) {
                                subscriptionActivity.showRedeemStatus(R.color.accent_color,
                                        subscriptionActivity.getString(R.string.fire_redeem_status_success_with_code, code));
                            } else {
                                subscriptionActivity.showRedeemStatus(R.color.accent_color, subscriptionActivity.getString(R.string.fire_redeem_status_success));
                            }
                            // updateCodeStateDisplay receives the same code, which is null when no
                            // code is known.
                            subscriptionActivity.updateCodeStateDisplay(code);
                            break;
                        }
                        case 3: {
                            subscriptionActivity.isPurchaseBusy = false;
                            subscriptionActivity.onRedeemFinished();
                            // error.first holds an AccessCodeError, and its ordinal 0 to 5 picks a
                            // localized message. Any other ordinal uses error.second as the text,
                            // falling back to the generic message when that is null or empty. A
                            // missing error also gets the generic message.
                            RedeemResult error = event.error;
                            String message;
                            if (error == null) {
                                message = subscriptionActivity.getString(R.string.fire_redeem_status_error_generic);
                            } else {
                                switch (((AccessCodeError) error.first).ordinal()) {
                                    case 0:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_invalid);
                                        break;
                                    case 1:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_not_found);
                                        break;
                                    case 2:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_revoked);
                                        break;
                                    case 3:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_quota);
                                        break;
                                    case 4:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_expired);
                                        break;
                                    case 5:
                                        message = subscriptionActivity.getString(R.string.fire_redeem_status_error_cooldown);
                                        break;
                                    default:
                                        message = (String) error.second;
                                        if (message == null || message.isEmpty()) {
                                            message = subscriptionActivity.getString(R.string.fire_redeem_status_error_generic);
                                        }
                                        break;
                                }
                            }
                            // Errors use the error color, while loading uses the secondary color
                            // and success the accent color.
                            subscriptionActivity.showRedeemStatus(R.color.error_color, message);
                            break;
                        }
                        default:
                            subscriptionActivity.isPurchaseBusy = false;
                            break;
                    }
                    // Controls are refreshed after every handled event so that buttons follow the
                    // new isPurchaseBusy value.
                    subscriptionActivity.updateControlsState();
                }
                return;
            }
        }
    }
}
