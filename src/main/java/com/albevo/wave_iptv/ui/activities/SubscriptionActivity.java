/*
 * Shows the premium subscription screen as a code-activation panel: purchase lists, plan lists,
 * restore and manage buttons are hidden, and only the redeem and revoke controls stay usable.
 * onCreate binds every view, takes the SubscriptionManager and the ViewModel, observes four
 * LiveData streams, then calls updateSubscriptionUi. That method wires the listeners once and
 * derives canRedeem and canRevoke from the manager's stored prefs. updateControlsState merges
 * those two flags with the busy flags to enable controls, and updateCodeStateDisplay shows the
 * linked code. redeemFireCode cleans the typed code, applies a stored failure lockout, posts
 * redeem events and calls the "redeemAccessCode" Cloud Function; onDestroy detaches the layout
 * listener and pending runnables.
 */
package com.albevo.wave_iptv.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.appcheck.internal.a_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.lookup.AccessCodeError;
import app.lookup.AccessCodeVerifier;

import app.ui.EditorActionListener;
import app.ui.FocusListener;
import ui.GroupItem;
import app.ui.KeyEventHandler;
import app.ui.MultiTaskRunnable;
import ui.RedeemResult;

import app.customgroup.GoogleSignInHandler;
import app.customgroup.SubscriptionActionRunnable;
import app.customgroup.SubscriptionClickListener;
import app.customgroup.SubscriptionObserver;

import java.util.HashMap;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import androidx.lifecycle.ViewModelProvider;

import app.auth.FireRedeemCallback;
import app.auth.RedeemEvent;
import app.auth.SubscriptionManager;

import json.JsonFieldUtils;

import device.DeviceIdentity;

import app.util.AppUtils;

/**
 * The public mutable fields are shared with the listener, observer and runnable objects built
 * below, which receive this activity and an integer selector.
 */
public class SubscriptionActivity extends BaseActivity {

    /**
     * Declared here but read nowhere in the code shown.
     */
    public static final int DEFAULT_FLAG = 0;

    // UI Components
    public RecyclerView recyclerViewProducts;
    public RecyclerView recyclerViewSubscriptionPlans;
    public TextView textViewStatusHeader;
    public TextView textViewRenewalDate;
    public TextView textViewBillingFallback;
    public TextView textViewPlansTitle;
    public Button buttonRestorePurchases;
    public Button buttonEnterPremiumCode; // Bouton "Activer Premium avec un Code"
    public Button buttonManageSubscriptions;
    public ProgressBar progressBarLoading;

    // UI Components spécifiques à l'activation de code (Fire TV)
    public LinearLayout fireRedeemLayout;
    public EditText editTextFireCode;
    public Button buttonFireRedeem;
    public Button buttonFireRedeemTrigger;
    public Button buttonFireRevokeDevice;
    public View fireRedeemInputContainer;
    public ProgressBar progressFireRedeem;
    public TextView textFireRedeemStatus;
    public TextView textViewLastRedeemCode;
    public MaterialCardView cardPremiumBenefits;

    // ViewModel et Managers
    public SubscriptionViewModel viewModel;
    public SubscriptionManager subscriptionManager;

    // State variables pour la gestion de l'UI
    public boolean isPurchaseBusy = false;
    /**
     * Set by redeem and purchase work; while either is true, updateControlsState disables the
     * redeem button and the code field, and redeem busy also disables revoke.
     */
    public boolean isRedeemBusy = false;
    public boolean isCodeInputActive = false;
    public boolean layoutListenerAttached = false;
    /**
     * Set only by updateSubscriptionUi: canRedeem is true unless a code is linked, and canRevoke
     * is true only when one is.
     */
    public boolean canRedeem = false;
    public boolean canRevoke = false;
    /**
     * False until updateSubscriptionUi first posts fireLayoutRunnable with a delay; once true,
     * later posts of the runnable run with no delay.
     */
    public boolean layoutUpdatePending = false;
    public boolean fireListenersSetUp = false;
    /**
     * Posted on fireRedeemLayout's message queue; each post is preceded by removeCallbacks so at
     * most one run is pending at a time.
     */
    public final MultiTaskRunnable fireLayoutRunnable = new MultiTaskRunnable(this, 3);
    /**
     * Added to the decor view's ViewTreeObserver once, and layoutListenerAttached records it so
     * onDestroy can remove it.
     */
    public final GroupItem globalLayoutListener = new GroupItem(this, 4);
    /**
     * Holds the last cleaned code that redeemFireCode accepted; it starts empty.
     */
    public String redeemCode = "";

    /**
     * Read by onRestoreFinished, which returns early while it is false, so a finish without a
     * pending restore changes nothing.
     */
    public boolean isRestorePending = false;
    public boolean autoRestorePurchases = false;
    public boolean closeOnRestoreSuccess = false;
    /** Google sign-in's screen; GoogleSignInHandler gets its result. */
    public final ActivityResultLauncher<Intent> signInLauncher;

    /**
     * registerForActivityResult must run before the activity is started, so the launcher is
     * registered during construction rather than in onCreate.
     */
    public SubscriptionActivity() {
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new GoogleSignInHandler(this));
    }

    // Affiche le champ de saisie du code (fondu), sinon donne le focus au champ
    public final void showRedeemInput() {
        if (editTextFireCode == null) {
            return;
        }
        // When the container is hidden it fades in from alpha 0 to 1 over 150 ms, and the end
        // action runs only after the fade; when it is already visible no animation runs and a
        // runnable is posted to the edit text's queue instead.
        if (fireRedeemInputContainer != null && fireRedeemInputContainer.getVisibility() != View.VISIBLE) {
            fireRedeemInputContainer.setVisibility(View.VISIBLE);
            fireRedeemInputContainer.setAlpha(0f);
            fireRedeemInputContainer.animate().alpha(1f).setDuration(150L)
                    .withEndAction(new SubscriptionActionRunnable(this, 6)).start();
            return;
        }
        editTextFireCode.post(new SubscriptionActionRunnable(this, 3));
    }

    /**
     * A null message, or a missing status view, leaves the previous status text and color as they
     * were; colorRes is a color resource resolved against this activity.
     */
    public final void showRedeemStatus(int colorRes, String message) {
        if (textFireRedeemStatus != null && message != null) {
            textFireRedeemStatus.setVisibility(View.VISIBLE);
            textFireRedeemStatus.setText(message);
            textFireRedeemStatus.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    // Connexion Firebase avec le jeton Google ; message d'erreur seulement si demandé
    public final void signInToFirebase(GoogleSignInAccount account, boolean showErrors) {
        // The Google ID token is exchanged for a Firebase credential; the failure listener
        // receives showErrors so it can decide whether to report the error.
        if (account != null && !TextUtils.isEmpty(account.getIdToken())) {
            FirebaseAuth.getInstance()
                    .signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnSuccessListener(new GoogleSignInHandler(this))
                    .addOnFailureListener(new a_2(2, this, showErrors));
            return;
        }
        // With no account or an empty ID token there is nothing to exchange, so the method only
        // shows a toast, and only when showErrors is true.
        if (showErrors) {
            AppUtils.makeToast(this, getString(R.string.cloud_sync_sign_in_error_generic), 0).show();
        }
    }

    /**
     * premiumActive may be null, for example when premiumState has no value yet; isPremiumSnapshot
     * then falls back to the manager's own isPremium.
     */
    public final void updateSubscriptionUi(Boolean premiumActive) {
        // Les plans de réabonnement et le bouton de billing sont cachés
        if (buttonEnterPremiumCode != null) buttonEnterPremiumCode.setVisibility(View.GONE);
        if (buttonManageSubscriptions != null) buttonManageSubscriptions.setVisibility(View.GONE);

        if (fireRedeemLayout != null) {
            // La logique d'INITIALISATION des écouteurs et des liens ne doit passer qu'une fois !
            if (!fireListenersSetUp) {

                // Si Premium ACTIF : on met à jour le titre et on affiche le code
                SubscriptionManager sm = subscriptionManager != null ? subscriptionManager : SubscriptionManager.getInstance(this);
                // This premium header branch runs only inside the once-only setup, so a later
                // change of premium status does not restyle the header here.
                if (sm.isPremium()) {
                    // Mise à jour du titre "PREMIUM ACTIF"
                    textViewStatusHeader.setText(getString(R.string.ui_formule_premium));

                    // Changement de couleur de texte en BLANC
                    textViewStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.white));

                    // Application du drawable de badge arrondi
                    textViewStatusHeader.setBackgroundResource(R.drawable.badge_premium_background);

                    // Cacher la date de renouvellement
                    textViewRenewalDate.setVisibility(View.GONE);
                    updateCodeStateDisplay(sm.getLastRedeemCode());
                }

                fireRedeemLayout.setFocusable(true);
                fireRedeemLayout.setFocusableInTouchMode(true);
                // FOCUS_AFTER_DESCENDANTS lets the layout take focus itself only when none of its
                // children accepts it.
                fireRedeemLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // Once attached, the listener stays until onDestroy; layoutListenerAttached is set
                // only when the observer is alive, so onDestroy never removes a listener that was
                // never added.
                if (!layoutListenerAttached) {
                    ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
                    if (observer != null && observer.isAlive()) {
                        observer.addOnGlobalLayoutListener(globalLayoutListener);
                        layoutListenerAttached = true;
                    }
                }
                // The input container starts hidden at full alpha, and its animation is canceled
                // so a fade in progress cannot show it again.
                if (fireRedeemInputContainer != null) {
                    fireRedeemInputContainer.setVisibility(View.GONE);
                    fireRedeemInputContainer.setAlpha(1f);
                    fireRedeemInputContainer.animate().cancel();
                }
                isCodeInputActive = false;

                if (textFireRedeemStatus != null) {
                    textFireRedeemStatus.setVisibility(View.GONE);
                }
                if (progressFireRedeem != null) {
                    progressFireRedeem.setVisibility(View.GONE);
                }
                if (buttonFireRedeemTrigger != null) {
                    buttonFireRedeemTrigger.setVisibility(View.GONE);
                    buttonFireRedeemTrigger.setFocusable(false);
                    buttonFireRedeemTrigger.setFocusableInTouchMode(false);
                }
                if (buttonFireRedeem != null) {
                    buttonFireRedeem.setOnClickListener(new SubscriptionClickListener(this, 2));
                    buttonFireRedeem.setVisibility(View.VISIBLE);
                }
                if (buttonFireRevokeDevice != null) {
                    buttonFireRevokeDevice.setOnClickListener(new SubscriptionClickListener(this, 3));
                    buttonFireRevokeDevice.setVisibility(View.VISIBLE);
                }
                // Left and right both point at the other button, so D-pad moves between the two
                // buttons in either direction.
                if (buttonFireRedeem != null && buttonFireRevokeDevice != null) {
                    buttonFireRedeem.setNextFocusRightId(R.id.buttonFireRevokeDevice);
                    buttonFireRedeem.setNextFocusLeftId(R.id.buttonFireRevokeDevice);
                    buttonFireRevokeDevice.setNextFocusRightId(R.id.buttonFireRedeem);
                    buttonFireRevokeDevice.setNextFocusLeftId(R.id.buttonFireRedeem);
                }
                if (editTextFireCode != null) {
                    editTextFireCode.setFocusable(true);
                    editTextFireCode.setFocusableInTouchMode(true);
                    editTextFireCode.setSelectAllOnFocus(true);
                    editTextFireCode.setOnFocusChangeListener(new FocusListener(this, 15));
                    editTextFireCode.setOnClickListener(new SubscriptionClickListener(this, 4));
                    editTextFireCode.setOnEditorActionListener(new EditorActionListener(this, 5));
                    editTextFireCode.setOnKeyListener(new KeyEventHandler(this, 23));
                }
                if (viewModel != null) {
                    // A first redeem event is posted once so observers of redeemEvents receive an
                    // initial state.
                    viewModel.subscriptionManager.redeemEvents.postValue(new RedeemEvent(1, null));
                }

                // Set after the whole block, so a later call skips listener wiring and goes
                // straight to the display logic below.
                fireListenersSetUp = true; // 🔥 Marquer comme configuré
            }

            // Logique d'AFFICHAGE (se produit à chaque rafraîchissement)
            fireRedeemLayout.setVisibility(View.VISIBLE);
        }

        final boolean isPremiumSnapshot = premiumActive != null
                ? premiumActive
                : (subscriptionManager != null && subscriptionManager.isPremium());

        // Since the block above sets the layout VISIBLE whenever it exists, this branch runs
        // whenever fireRedeemLayout is not null.
        if (fireRedeemLayout != null && fireRedeemLayout.getVisibility() == View.VISIBLE) {

            String mappedCode = subscriptionManager != null ? subscriptionManager.getLastRedeemCode() : null;
            // storedOwnerUid and currentIdentity are read here but not used below.
            String storedOwnerUid = subscriptionManager != null ? subscriptionManager.prefs.getString("remotePremiumOwnerUid", null) : null;
            String currentIdentity = subscriptionManager != null ? SubscriptionManager.getCurrentIdentity() : null;

            final boolean hasCode = !TextUtils.isEmpty(mappedCode);
            final boolean isRemotePremium = subscriptionManager != null && subscriptionManager.prefs.getBoolean("remotePremiumActive", false);

            // --- CONFIGURATION DE L'UI SELON LE STATUT PREMIUM ---
            if (fireRedeemInputContainer != null) {
                fireRedeemInputContainer.setVisibility(View.VISIBLE);
                fireRedeemInputContainer.setFocusable(false);
                fireRedeemInputContainer.setFocusableInTouchMode(false);
            }
            if (buttonFireRedeem != null) buttonFireRedeem.setVisibility(View.VISIBLE);
            if (buttonFireRevokeDevice != null) buttonFireRevokeDevice.setVisibility(View.VISIBLE);
            // With premium active, the code field drops focus so the D-pad cursor does not start
            // on the entry field.
            if (editTextFireCode != null) { editTextFireCode.setVisibility(View.VISIBLE); if (isPremiumSnapshot) { editTextFireCode.clearFocus(); } }
            if (textFireRedeemStatus != null) { textFireRedeemStatus.setFocusable(false); textFireRedeemStatus.setFocusableInTouchMode(false); }
            if (textViewLastRedeemCode != null) { textViewLastRedeemCode.setFocusable(false); textViewLastRedeemCode.setFocusableInTouchMode(false); }

            // --- MISE À JOUR DU STATUS TEXT ---
            // Un code déjà lié : l'activation est bloquée, la révocation permise
            final boolean isLinked = hasCode && isRemotePremium;
            // Example: a stored code "AB12CD" with remotePremiumActive true gives canRedeem false
            // and canRevoke true; with either missing, canRedeem is true and canRevoke false.
            canRedeem = !isLinked;
            canRevoke = isLinked;

            if (textFireRedeemStatus != null) {
                if (isRemotePremium && hasCode) {
                    textFireRedeemStatus.setVisibility(View.VISIBLE);
                    textFireRedeemStatus.setText(getString(R.string.fire_redeem_status_already_linked));
                    textFireRedeemStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    textFireRedeemStatus.setVisibility(View.GONE);
                }
            }

            // This runs before the layout runnable is posted, so enabled states and alpha are
            // already set when it runs.
            updateControlsState();
            // Premier affichage : recalcul du layout différé de 220 ms, ensuite immédiat
            if (!layoutUpdatePending) {
                layoutUpdatePending = true;
                if (fireRedeemLayout != null) {
                    fireRedeemLayout.removeCallbacks(fireLayoutRunnable);
                    long targetDelay = 220L;
                    fireRedeemLayout.postDelayed(fireLayoutRunnable, Math.max(0L, targetDelay));
                }
            } else {
                // removeCallbacks first drops a still-pending run, including the first 220 ms one,
                // so repeated refreshes collapse into a single immediate run.
                if (fireRedeemLayout != null) { fireRedeemLayout.removeCallbacks(fireLayoutRunnable); fireRedeemLayout.post(fireLayoutRunnable); }
            }
            updateCodeStateDisplay(mappedCode);
        }

        // Runs on every call, even when the branch above returned early; a null argument makes
        // updateCodeStateDisplay fall back to the stored last code.
        updateCodeStateDisplay(null);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Intent intent = getIntent();
        if (intent != null) {
            // Both flags are read once, then removed from the intent, so later reads of this
            // intent do not find them again.
            autoRestorePurchases = intent.getBooleanExtra(
                    "com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", false);
            closeOnRestoreSuccess = intent.getBooleanExtra(
                    "com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", false);
            intent.removeExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES");
            intent.removeExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS");
            setIntent(intent);
        }

        recyclerViewProducts = findViewById(R.id.recyclerViewProducts);
        recyclerViewSubscriptionPlans = findViewById(R.id.recyclerViewSubscriptionPlans);
        textViewStatusHeader = findViewById(R.id.textViewStatusHeader);
        textViewRenewalDate = findViewById(R.id.textViewRenewalDate);
        textViewBillingFallback = findViewById(R.id.textViewBillingFallback);
        textViewPlansTitle = findViewById(R.id.textViewPlansTitle);
        buttonRestorePurchases = findViewById(R.id.buttonRestorePurchases);
        // Le bouton de code reste caché
        buttonEnterPremiumCode = findViewById(R.id.buttonEnterPremiumCode);
        buttonManageSubscriptions = findViewById(R.id.buttonManageSubscriptions);
        progressBarLoading = findViewById(R.id.progressBarLoading);

        fireRedeemLayout = findViewById(R.id.layoutFireRedeem);
        editTextFireCode = findViewById(R.id.editTextFireCode);
        buttonFireRedeem = findViewById(R.id.buttonFireRedeem);
        buttonFireRedeemTrigger = findViewById(R.id.buttonFireRedeemTrigger);
        buttonFireRevokeDevice = findViewById(R.id.buttonFireRevokeDevice);
        fireRedeemInputContainer = findViewById(R.id.fireRedeemInputContainer);
        progressFireRedeem = findViewById(R.id.progressFireRedeem);
        textFireRedeemStatus = findViewById(R.id.textFireRedeemStatus);
        textViewLastRedeemCode = findViewById(R.id.textViewLastRedeemCode);
        cardPremiumBenefits = findViewById(R.id.cardPremiumBenefits);

        subscriptionManager = SubscriptionManager.getInstance(this);

        // Affiche le fallback de facturation
        if (textViewBillingFallback != null) {
            textViewBillingFallback.setVisibility(View.VISIBLE);
        }

        // These views are dereferenced without null checks, so the layout must define each of
        // them.
        recyclerViewProducts.setVisibility(View.GONE);
        recyclerViewSubscriptionPlans.setVisibility(View.GONE);
        buttonRestorePurchases.setVisibility(View.GONE);
        buttonManageSubscriptions.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.GONE);

        // Le code d'activation doit être visible
        if (fireRedeemLayout != null) {
            fireRedeemLayout.setVisibility(View.VISIBLE);
        }

        if (textViewPlansTitle != null) {
            textViewPlansTitle.setVisibility(View.GONE);
        }

        // The card's top margin is capped at 8 dp and never raised; at a density of 2.0 the cap is
        // 16 px, so a 24 px margin becomes 16 px while a 10 px margin stays unchanged.
        if (cardPremiumBenefits != null) {
            ViewGroup.LayoutParams layoutParams = cardPremiumBenefits.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                int desiredTopMarginPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8,
                        getResources().getDisplayMetrics());
                if (marginLayoutParams.topMargin > desiredTopMarginPx) {
                    marginLayoutParams.topMargin = desiredTopMarginPx;
                    cardPremiumBenefits.setLayoutParams(marginLayoutParams);
                }
            }
        }

        // viewModel is still null at this point, so this value is always false, and the display
        // update just below relies only on the manager's prefs.
        boolean isBrokerPremium = viewModel != null && Boolean.TRUE.equals(viewModel.subscriptionManager.premiumState.getValue());
        updateCodeStateDisplay(null);

        if (AppUtils.dataLoaded && recyclerViewProducts != null) {
            recyclerViewProducts.setVisibility(View.GONE);
        }

        // Configurer le ViewModel.
        viewModel = (SubscriptionViewModel) new ViewModelProvider(this).get(SubscriptionViewModel.class);

        // Observer l'état Premium pour mettre à jour l'UI générale
        viewModel.subscriptionManager.premiumState.observe(this, new SubscriptionObserver(this, 1));

        // Each observer gets its own selector value; premiumState uses 1, deviceState 2,
        // redeemState 3 and codePremiumState 0.
        viewModel.subscriptionManager.deviceState.observe(this, new SubscriptionObserver(this, 2));

        viewModel.subscriptionManager.redeemState.observe(this, new SubscriptionObserver(this, 3));

        viewModel.subscriptionManager.codePremiumState.observe(this, new SubscriptionObserver(this, 0));

        // Configurer les listeners.
        buttonRestorePurchases.setOnClickListener(new SubscriptionClickListener(this, 0));
        if (buttonEnterPremiumCode != null) {
            buttonEnterPremiumCode.setOnClickListener(new SubscriptionClickListener(this, 1));
        }

        // This is null when premiumState has no value yet, and updateSubscriptionUi then asks the
        // manager directly.
        Boolean premiumActuallyActive = viewModel != null ? (Boolean) viewModel.subscriptionManager.premiumState.getValue() : null;
        updateSubscriptionUi(premiumActuallyActive);

        // Option de restauration automatique lors de l'ouverture de l'Activity.
        if (autoRestorePurchases) {
            autoRestorePurchases = false;
            View rootView = findViewById(android.R.id.content);
            // Posting to the content view delays the restore until the view hierarchy has been
            // laid out; without a content view, a different runnable runs at once.
            if (rootView != null) {
                rootView.post(new SubscriptionActionRunnable(this, 0));
            } else {
                new SubscriptionActionRunnable(this, 2).run();
            }
        }
    }


    /**
     * Example: canRedeem true with isRedeemBusy true disables the redeem button and the code field
     * at alpha 0.5 and also disables revoke; isPurchaseBusy alone blocks redeem but leaves revoke
     * usable.
     */
    public final void updateControlsState() {
        boolean busy = isPurchaseBusy || isRedeemBusy;
        if (progressFireRedeem != null) {
            progressFireRedeem.setVisibility(busy ? View.VISIBLE : View.GONE);
        }

        boolean allowRedeem = canRedeem && !isPurchaseBusy && !isRedeemBusy;
        if (buttonFireRedeem != null) {
            buttonFireRedeem.setEnabled(allowRedeem);
            buttonFireRedeem.setAlpha(allowRedeem ? 1f : 0.5f);
            // Focus is cleared from a control that just became disabled so D-pad focus does not
            // stay on a view that cannot act.
            if (!allowRedeem && buttonFireRedeem.hasFocus()) {
                buttonFireRedeem.clearFocus();
            }
        }
        if (editTextFireCode != null) {
            editTextFireCode.setEnabled(allowRedeem);
            editTextFireCode.setAlpha(allowRedeem ? 1f : 0.5f);
            if (!allowRedeem && editTextFireCode.hasFocus()) {
                editTextFireCode.clearFocus();
            }
        }

        boolean allowRevoke = canRevoke && !isRedeemBusy;
        if (buttonFireRevokeDevice != null) {
            buttonFireRevokeDevice.setEnabled(allowRevoke);
            buttonFireRevokeDevice.setAlpha(allowRevoke ? 1f : 0.5f);
            if (!allowRevoke && buttonFireRevokeDevice.hasFocus()) {
                buttonFireRevokeDevice.clearFocus();
            }
        }

        // After the busy phase ends, the layout runnable is posted again so layout work skipped
        // while busy runs now.
        if (!isPurchaseBusy && !isRedeemBusy && layoutUpdatePending) {
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(fireLayoutRunnable);
                fireRedeemLayout.post(fireLayoutRunnable);
            }
        }

        // Le bouton de code reste caché.
        if (buttonEnterPremiumCode != null) buttonEnterPremiumCode.setVisibility(View.GONE);

        boolean isBrokerPremium = viewModel != null && Boolean.TRUE.equals(viewModel.subscriptionManager.premiumState.getValue());

        updateCodeStateDisplay(null);
    }



    /**
     * mappedCode is preferred when it is not empty; otherwise the stored last code is used, and
     * the text is shown only while remotePremiumActive is true and a stored code exists.
     */
    public final void updateCodeStateDisplay(String mappedCode) {
        if (textViewLastRedeemCode == null) return;

        // Condition de visibilité : code présent et Premium distant actif
        boolean isCodePremium = subscriptionManager != null && !TextUtils.isEmpty(subscriptionManager.getLastRedeemCode()) && subscriptionManager.prefs.getBoolean("remotePremiumActive", false);

        if (!isCodePremium) {
            // Si la condition n'est pas remplie (Premium éteint ou code absent), on cache tout.
            textViewLastRedeemCode.setVisibility(View.GONE);
            return;
        }

        // --- Exécution si Premium ACTIF et Code existe ---
        String finalCode = mappedCode;
        // Example: called with null while the stored code is "AB12CD", the text is formatted from
        // "AB12CD".
        if ((finalCode == null || finalCode.isEmpty()) && subscriptionManager != null) {
            finalCode = subscriptionManager.getLastRedeemCode();
        }

        if (finalCode != null && !finalCode.isEmpty()) {
            // MISE À JOUR DU TEXTE FORMATÉ
            textViewLastRedeemCode.setText(getString(R.string.fire_redeem_last_code, finalCode));
            textViewLastRedeemCode.setVisibility(View.VISIBLE); // 🔥 ON AFFICHE ICI
        } else {
            textViewLastRedeemCode.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the code input when it is active or the field has focus; only
        // otherwise does it leave the screen.
        if (fireRedeemInputContainer != null && fireRedeemInputContainer.getVisibility() == View.VISIBLE) {
            if (isCodeInputActive) {
                hideRedeemInput();
                return;
            }
            if (editTextFireCode != null && editTextFireCode.hasFocus()) {
                hideRedeemInput();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Tries the redeem button, then the revoke button, then the code field, choosing the first one
     * that is shown and enabled.
     */
    public final void focusFirstAvailableControl() {
        View target = null;
        if (buttonFireRedeem != null && buttonFireRedeem.isShown() && buttonFireRedeem.isEnabled()) {
            target = buttonFireRedeem;
        } else if (buttonFireRevokeDevice != null && buttonFireRevokeDevice.isShown() && buttonFireRevokeDevice.isEnabled()) {
            target = buttonFireRevokeDevice;
        } else if (editTextFireCode != null && editTextFireCode.isShown() && editTextFireCode.isEnabled()) {
            target = editTextFireCode;
        }

        // requestFocus is skipped when the target already has focus or cannot take it, so a
        // repeated call does not move focus again.
        if (target != null && target.isShown() && target.isFocusable() && target.isEnabled() && !target.hasFocus()) {
            target.requestFocus();
        }
    }

    /**
     * Retire l'écouteur de layout et les callbacks en attente.
     */
    @Override
    public final void onDestroy() {
        // The listener is removed only if it was added, and the pending layout runnable is dropped
        // so neither runs for a destroyed activity.
        if (layoutListenerAttached) {
            ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
            }
            layoutListenerAttached = false;
        }
        if (fireRedeemLayout != null) {
            fireRedeemLayout.removeCallbacks(fireLayoutRunnable);
        }
        super.onDestroy();
    }


    public final void redeemFireCode() {
        // Nothing happens unless the ViewModel, the field and a visible redeem layout are all
        // present.
        if (viewModel == null || editTextFireCode == null || fireRedeemLayout == null || fireRedeemLayout.getVisibility() != View.VISIBLE) return;

        String raw = editTextFireCode.getText() != null ? editTextFireCode.getText().toString() : "";
        // All whitespace is dropped and letters are uppercased, so " ab-12 cd " becomes "AB-12CD".
        String sanitized = raw == null ? "" : raw.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);

        // An empty entry closes the input and shows the invalid-code status without touching the
        // failure counter or the network.
        if (sanitized.isEmpty()) {
            hideRedeemInput();
            showRedeemStatus(R.color.error_color,
                    getString(R.string.fire_redeem_status_error_invalid));
            return;
        }

        redeemCode = sanitized;
        hideRedeemInput();
        editTextFireCode.clearFocus();
        JsonFieldUtils.appendAndLog(new StringBuilder("Fire TV redeem button clicked, code length: "),
                String.valueOf(redeemCode.length()), "SubscriptionActivity");

        SubscriptionManager manager = viewModel.subscriptionManager;
        String code = redeemCode;
        SharedPreferences prefs = manager.prefs;
        // The failure count and the last-attempt time live in the manager's SharedPreferences, so
        // the lockout outlasts this activity.
        int failureCount = prefs.getInt("fireRedeemFailureCount", 0);
        MutableLiveData redeemEvents = manager.redeemEvents;

        // Trop d'échecs : blocage pendant 60 s après la dernière tentative
        if (failureCount >= 6) {
            long lastAttempt = prefs.getLong("fireRedeemLastAttempt", 0L);
            long now = System.currentTimeMillis();
            // Example: at 6 or more failures, a last attempt 30 000 ms ago is blocked, while at 61
            // 000 ms, or with no stored time (0), the count resets to 0 and the request goes on.
            if (lastAttempt != 0L && now - lastAttempt <= 60000L) {
                redeemEvents.postValue(new RedeemEvent(4, new RedeemResult(AccessCodeError.TOO_MANY_ATTEMPTS, null, false)));
                return;
            }
            prefs.edit().putInt("fireRedeemFailureCount", 0).apply();
        }

        // Hyphens are removed as well, so "AB-12CD" becomes "AB12CD".
        String normalizedCode = code == null ? null : code.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
        if (TextUtils.isEmpty(normalizedCode)) {
            redeemEvents.postValue(new RedeemEvent(4, new RedeemResult(AccessCodeError.INVALID_FORMAT, null, false)));
            return;
        }

        Log.d("SubscriptionManager", "Redeem request (sanitized) length = " + normalizedCode.length());
        // A null device identity ends the request with an UNKNOWN error before any attempt time is
        // stored.
        DeviceIdentity identity = manager.getDeviceIdentity();
        if (identity == null) {
            redeemEvents.postValue(new RedeemEvent(4, new RedeemResult(AccessCodeError.UNKNOWN, "identity_unavailable", false)));
            return;
        }

        // The attempt time is stored before the remote call, so the 60 s window counts from the
        // most recent request that reached this point.
        prefs.edit().putLong("fireRedeemLastAttempt", System.currentTimeMillis()).apply();
        redeemEvents.postValue(new RedeemEvent(2, null));
        FireRedeemCallback callback = new FireRedeemCallback(manager, identity, normalizedCode, 0);
        AccessCodeVerifier verifier = manager.accessCodeVerifier;
        // If the verifier's normalization leaves the code empty, the callback gets INVALID_FORMAT
        // directly and no network call is made.
        String verifiedCode = AccessCodeVerifier.normalizeAccessCode(normalizedCode);
        if (TextUtils.isEmpty(verifiedCode)) {
            callback.onResult(new RedeemResult(AccessCodeError.INVALID_FORMAT, null, false));
        } else {
            // Appel de la fonction Cloud "redeemAccessCode"
            HashMap<String, Object> data = new HashMap<>();
            data.put("code", verifiedCode);
            data.put("deviceId", (String) identity.deviceId);
            // deviceInfo is wrapped in a new HashMap, so the payload holds its own map rather than
            // the identity's map.
            data.put("deviceInfo", new HashMap<>((HashMap) identity.deviceInfo));
            // The verifier and the callback are passed to both listeners, so a success or a
            // failure reaches the same FireRedeemCallback.
            verifier.functions.getHttpsCallable("redeemAccessCode").call(data)
                    .addOnSuccessListener(new androidx.media3.exoplayer.hls.a_2(verifier, verifiedCode, callback, 9))
                    .addOnFailureListener(new androidx.media3.exoplayer.analytics.a_2(verifier, callback, 17));
        }
    }

    // Fin de la restauration : réactive le bouton et ferme si demandé et Premium actif
    public final void onRestoreFinished() {
        // The pending flag is cleared first, so a second call for the same restore returns at
        // once.
        if (!isRestorePending) {
            return;
        }
        isRestorePending = false;
        if (buttonRestorePurchases != null) {
            buttonRestorePurchases.setEnabled(true);
        }
        if (progressBarLoading != null) {
            progressBarLoading.setVisibility(View.GONE);
        }
        // The screen closes only when premium is active after the restore, and the flag is cleared
        // so it closes at most once.
        if (closeOnRestoreSuccess) {
            if (subscriptionManager != null && subscriptionManager.isPremium()) {
                closeOnRestoreSuccess = false;
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        }
    }

    public final void hideRedeemInput() {
        if (editTextFireCode == null) {
            return;
        }
        // The soft keyboard is hidden using the field's window token, and the cursor is turned off
        // so the field looks inactive while it keeps its text.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editTextFireCode.getWindowToken(), 0);
        }
        editTextFireCode.setCursorVisible(false);
        isCodeInputActive = false;
        // The runnable is posted only while the redeem layout is visible, so it runs after the
        // current event has been handled.
        if (fireRedeemLayout != null && fireRedeemLayout.getVisibility() == View.VISIBLE) {
            fireRedeemLayout.post(new SubscriptionActionRunnable(this, 1));
        }
    }

    /** The redeem call ended (success or failure): the redeem controls are usable again. */
    public final void onRedeemFinished() {
        isRedeemBusy = false;
        if (progressFireRedeem != null) {
            progressFireRedeem.setVisibility(View.GONE);
        }
        // updateControlsState re-enables controls based on canRedeem and canRevoke, and also posts
        // the layout runnable when an update is pending.
        updateControlsState();
    }

    /**
     * Sign-in button: a signed-in account only refreshes the subscription; otherwise Google
     * sign-in's screen opens, its result going to GoogleSignInHandler.
     */
    public final void onSignInClicked() {
        // A non-null current user UID counts as already signed in, so the sign-in screen is not
        // shown again.
        if (SubscriptionManager.currentUserUid() != null) {
            if (subscriptionManager != null) {
                subscriptionManager.refresh();
            }
            return;
        }
        signInLauncher.launch(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent());
    }
}
