/*
 * Drives an onboarding screen for supplying a playlist connection through a QR code tied to a
 * Firebase realtime-database entry, an M3U URL form, Xtream credential fields and a cloud sync
 * panel. onCreate prepares the connection helper, onCreateView binds the views and wires
 * listeners, and bindViews ends by showing the Xtream section and generating the QR code.
 * Generating the code pushes a new database key, renders a pairing URL built from it into a
 * bitmap, and listens on that key under a 15-minute timeout. The show...Section methods swap the
 * visible container and restyle the three method cards, while handleDpadKey turns left/right D-pad
 * presses into one action on key release. The fields uniqueId, dataListener, listenerAttached and
 * timeoutRunnable are shared by the QR helpers, and onDestroy detaches the listener and deletes
 * the entry.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.common.BitMatrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0_2;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.apollogroup.tvplayer.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.rtx.w.a.v.e.RTXSpinner;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.ui.CallbackDispatcher;
import ui.KeyActionListener;
import app.ui.ViewActionRunnable;

import app.customgroup.DismissClickListener;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import app.support2.WorkHelper;

import helpers.ConnectionHelper;

import menu.GroupRepository;
import menu.CheckRunnable;
import menu.PendingSwitch;
import menu.BackupFileFilter;
import menu.KeyListener;

import app.util.UrlValidationUtils;
import app.util.MultiTypeHandler;
import util.ServiceLocator;

import viewstate.GenerateStatus;
import viewstate.PairingStatus;

public class ConnectionMenuSlideFragment extends Fragment {
    private static final String TAG = "ConnectionMenuSlideFragment";

    // --- UI Views for the 3-button menu ---
    public CardView qrMethodCard;
    public CardView idMethodCard;
    public CardView urlMethodCard;
    public LinearLayout qrCodeView;
    public LinearLayout urlInputView;
    public LinearLayout xtreamInputView;
    public LinearLayout cloudSyncView;
    public View cloudAuthContainer;
    public View cloudContentContainer;
    public TextView cloudAuthError;
    public ProgressBar cloudAuthProgress;
    public Button googleSignInButton;
    public TextInputEditText cloudCodeInput;
    public Button cloudValidateButton;
    public ProgressBar cloudSyncProgress;
    public TextView cloudSyncStatus;
    public Button cloudSyncImportButton;
    public Button restoreBackupButton;
    public ImageView qrCodeImage;
    public TextView qrStatusText;
    public Button urlLoadButton;

    // --- UI Views for the M3U and Xtream input sections ---
    public TextInputEditText urlInput;
    public TextInputEditText urlEpgInput;
    public TextInputEditText serverInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText xtreamEpgInput;
    public Button xtreamLoadButton;
    public TextInputLayout passwordInputLayout;
    public View passwordEndIcon;

    // --- Firebase & Logic ---
    public DatabaseReference databaseReference;
    /**
     * Database key of the current QR pairing session; generateQrCode sets it once, and the later
     * helpers reuse it so the QR image and the listened node stay matched.
     */
    public String uniqueId;
    /**
     * Value listener on the pairing node; startQrListener creates it lazily, and stopQrListener
     * drops it only after detaching it.
     */
    public MultiTypeHandler dataListener;
    /**
     * Bound to the main looper, so the timeout runnable posted here runs on the UI thread and can
     * touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending pairing timeout; it is kept so a new session can cancel the previous one before
     * scheduling its own.
     */
    public CheckRunnable timeoutRunnable;
    public ConnectionHelper connectionHelper;
    /**
     * Set to 1 when generation starts and back to 0 by reactivateQrListener.
     */
    public int qrState = 0;
    /**
     * Tracks whether dataListener is registered on the node, so it is removed before re-adding and
     * is not registered twice.
     */
    public boolean listenerAttached = false;
    /**
     * Holds 21 or 22 between a hardware DPAD left/right press and its release; 0 means no press is
     * pending, so a release without a matching press does not fire.
     */
    public int pressedDpadKey = 0; // DPAD key pressed down, awaiting its release

    // Reference to hosting Activity
    public AppIntroActivity onboardingActivity;

    // Cloud sync
    public WorkHelper cloudRepository;
    /**
     * Obtained from the activity-scoped ViewModelProvider in onViewCreated, so it is shared with
     * the hosting activity and stays null when the cloud view is absent.
     */
    public CloudSyncViewModel cloudSyncViewModel;



    // --- Helper methods ---
    public ConnectionMenuSlideFragment() {
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new CallbackDispatcher(this, 18));
    }
    /**
     * Sets an error on the enclosing TextInputLayout; the layout is looked up as the grandparent
     * because Material places the edit text inside an inner frame within the layout. Returns
     * silently for a null field or a missing parent chain.
     */
    public static void showFieldError(TextInputEditText editText, String message) {
        if (editText == null) return;
        // If the grandparent is any other kind of view, nothing is shown.
        android.view.ViewParent parent = editText.getParent();
        if (parent == null || parent.getParent() == null) return;
        android.view.ViewGroup grandParent = (android.view.ViewGroup) parent.getParent();
        if (grandParent instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) grandParent;
            layout.setError(message);
            layout.setErrorEnabled(true);
        }
    }

    /**
     * Mirror of showFieldError: clears the message and disables the error slot so the layout no
     * longer reserves space for it.
     */
    public static void clearFieldError(TextInputEditText editText) {
        if (editText == null) return;
        android.view.ViewParent parent = editText.getParent();
        if (parent == null || parent.getParent() == null) return;
        android.view.ViewGroup grandParent = (android.view.ViewGroup) parent.getParent();
        if (grandParent instanceof TextInputLayout) {
            TextInputLayout layout = (TextInputLayout) grandParent;
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }
    /**
     * Returns true only when the input method manager reports that it actually hid a visible
     * keyboard; a null view, context or manager gives false.
     */
    public static boolean hideKeyboard(View anchor) {
        if (anchor == null) return false;
        Context ctx = anchor.getContext();
        if (ctx == null) return false;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean wasVisible = false;
        if (imm != null) {
            wasVisible = imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        // The posted runnable runs after the hide request, on the next pass of the view's message
        // queue.
        anchor.post(new ViewActionRunnable(anchor, 5));
        return wasVisible;
    }

    /**
     * Consumes the down event without acting and hides the keyboard on the up event, so one press
     * triggers the hide only once.
     */
    public static boolean onDoneKey(View v, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            hideKeyboard(v);
            return true;
        }
        return false;
    }

    /**
     * Treats the system back key, Escape and gamepad B as the same back action.
     */
    public static boolean isBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    /**
     * Starts the card transparent, 50 px lower and at 90% scale, then animates it to its normal
     * state over 500 ms after the given delay; bindViews staggers the three cards at 600, 800 and
     * 1000 ms.
     */
    public static void animateCardIn(CardView card, long delay) {
        card.setAlpha(0f);
        card.setTranslationY(50f);
        card.setScaleX(0.9f);
        card.setScaleY(0.9f);

        card.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setStartDelay(delay)
                .start();
    }

    /**
     * Converts using the screen density factor, for example 16 dp at density 2.0 gives 32 px; it
     * needs an attached fragment because it reads resources.
     */
    public float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Runs before the view exists, so the helper and the static context are ready when bindViews
     * triggers QR generation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionHelper = new ConnectionHelper(getContext());
        // Give UrlValidationUtils the application context
        UrlValidationUtils.appContext = getContext().getApplicationContext();
    }

    /**
     * Inflates the layout, binds views and then attaches card listeners; setupClickListeners
     * relies on the card fields that bindViews fills, so the order matters.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called - starting fragment creation");

        try {
            // Inflate the layout from the XML file
            View view = inflater.inflate(R.layout.fragment_connection_menu_slide, container, false);
            Log.d(TAG, "Layout inflated successfully");

            // Setup views and listeners
            bindViews(view);
            Log.d(TAG, "Views setup completed");

            setupClickListeners();
            Log.d(TAG, "Click listeners setup completed");

            return view;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fragment view", e);
            // The exception is logged and rethrown, so inflation failures still reach the fragment
            // manager.
            throw e;
        }
    }

    /**
     * Looks up every view and configures it, then connects Firebase, starts the Xtream section and
     * QR generation and plays the entrance animations. Many lookups are dereferenced without null
     * checks, so the layout must contain those ids.
     */
    public void bindViews(View view) {
        Log.d(TAG, "setupViews started");

        // ===== TITLE AND SUBTITLE =====
        TextView title = view.findViewById(R.id.connection_menu_title);
        TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);
        // The import and restore buttons start hidden; nothing in this class makes them visible
        // again.
        cloudSyncImportButton = view.findViewById(R.id.btn_cloud_sync_import);
        cloudSyncImportButton.setVisibility(View.GONE);
        restoreBackupButton = view.findViewById(R.id.btn_restore_backup);
        restoreBackupButton.setVisibility(View.GONE);

        Log.d(TAG, "Title and subtitle found");

        // ===== 1. MAIN METHOD CARDS =====
        qrMethodCard = view.findViewById(R.id.qr_method_card);
        idMethodCard = view.findViewById(R.id.id_method_card);
        // All three method cards start GONE, although they are still styled, animated and given
        // focus below.
        idMethodCard.setVisibility(View.GONE);
        urlMethodCard = view.findViewById(R.id.url_method_card);

        qrMethodCard.setVisibility(View.GONE);
        urlMethodCard.setVisibility(View.GONE);
        Log.d(TAG, "Cards found");

        // ===== 2. QR CODE VIEW =====
        qrCodeImage = view.findViewById(R.id.qr_code_image);
        TextView qrInstructions = view.findViewById(R.id.qr_instructions);
        qrStatusText = view.findViewById(R.id.qr_status_text);
        Log.d(TAG, "QR elements found");

        // ===== 3. CONTAINER VIEWS =====
        qrCodeView = view.findViewById(R.id.qr_code_view);
        urlInputView = view.findViewById(R.id.url_input_view);
        xtreamInputView = view.findViewById(R.id.xtream_input_view);
        cloudSyncView = view.findViewById(R.id.cloud_sync_view);
        cloudAuthContainer = view.findViewById(R.id.cloud_auth_container);
        cloudContentContainer = view.findViewById(R.id.cloud_content_container);
        cloudAuthError = view.findViewById(R.id.tv_cloud_auth_error);
        cloudAuthProgress = view.findViewById(R.id.progress_cloud_auth);
        googleSignInButton = view.findViewById(R.id.btn_cloud_google_sign_in);
        cloudCodeInput = view.findViewById(R.id.cloud_code_input);
        cloudValidateButton = view.findViewById(R.id.btn_cloud_validate);
        cloudSyncProgress = view.findViewById(R.id.progress_cloud_sync);
        cloudSyncStatus = view.findViewById(R.id.tv_cloud_sync_status);
        Log.d(TAG, "Container views found");

        // ===== 4. INPUT FIELDS =====
        // M3U File/URL section
        urlInput = view.findViewById(R.id.url_input);
        urlEpgInput = view.findViewById(R.id.url_epg_input);

        // Xtream section
        serverInput = view.findViewById(R.id.server_input);
        RTXSpinner rtxSpinner = view.findViewById(R.id.server_input_rtx);
        // The spinner starts its own loading as soon as it is bound.
        rtxSpinner.loadFromApi();
        usernameInput = view.findViewById(R.id.username_input);
        passwordInput = view.findViewById(R.id.password_input);
        xtreamEpgInput = view.findViewById(R.id.xtream_epg_input);
        passwordInputLayout = view.findViewById(R.id.password_input_layout);
        Log.d(TAG, "Input fields found");

        // ===== 5. LOAD BUTTONS =====
        urlLoadButton = view.findViewById(R.id.url_load_button);
        xtreamLoadButton = view.findViewById(R.id.xtream_load_button);
        Log.d(TAG, "Load buttons found");

        // Repeats the earlier hide of the import button; harmless because the state is the same.
        if (cloudSyncImportButton != null) {
            cloudSyncImportButton.setVisibility(View.GONE);
        }

        // ===== 6. QR METHOD CARD SETUP =====
        // QR card title, description, recommended badge
        TextView qrTitle = qrMethodCard.findViewById(R.id.method_title);
        // Title, description and badge are looked up inside each card, so the three cards can
        // share a layout shape and still get separate text.
        TextView qrDesc = qrMethodCard.findViewById(R.id.method_description);
        TextView qrBadge = qrMethodCard.findViewById(R.id.method_recommended);
        qrTitle.setText(R.string.onboarding_qr_method_title);
        qrDesc.setText(R.string.onboarding_qr_method_desc);
        qrBadge.setVisibility(View.GONE);


        // ===== 7. ID METHOD CARD SETUP =====
        // ID card title, description, recommended badge
        TextView idTitle = idMethodCard.findViewById(R.id.id_method_title);
        TextView idDesc = idMethodCard.findViewById(R.id.id_method_description);
        TextView idBadge = idMethodCard.findViewById(R.id.id_method_recommended);
        idTitle.setText(R.string.onboarding_id_method_title);
        idDesc.setText(R.string.onboarding_id_method_desc);
        idBadge.setVisibility(View.GONE);

        // ===== 8. URL METHOD CARD SETUP =====
        // URL card title, description, recommended badge
        TextView urlTitle = urlMethodCard.findViewById(R.id.url_method_title);
        TextView urlDesc = urlMethodCard.findViewById(R.id.url_method_description);
        TextView urlBadge = urlMethodCard.findViewById(R.id.url_method_recommended);
        urlTitle.setText(R.string.onboarding_url_method_title);
        urlDesc.setText(R.string.onboarding_url_method_desc);
        urlBadge.setVisibility(View.GONE);

        // ===== 9. FIREBASE =====
        setupFirebase();

        // ===== 10. BUTTON LISTENERS =====
        urlLoadButton.setOnClickListener(new BackupFileFilter(this, 7));

        // URL and Xtream load buttons get the same listener class with different selector values,
        // so their behavior lives in that listener.
        xtreamLoadButton.setOnClickListener(new BackupFileFilter(this, 8));

        // ===== 10b. PASSWORD VISIBILITY TOGGLE A11Y =====
        if (passwordInputLayout != null) {
            // text_input_end_icon is Material's id for the trailing icon; making it focusable lets
            // a D-pad user reach the password visibility toggle.
            passwordEndIcon = passwordInputLayout.findViewById(R.id.text_input_end_icon);
            if (passwordEndIcon != null) {
                passwordEndIcon.setFocusable(true);
                passwordEndIcon.setFocusableInTouchMode(true);
                // The same listener class is reused across views, told apart by the integer passed
                // with this fragment.
                passwordEndIcon.setOnKeyListener(new GroupRepository(this, 9));
            }
        }

        // ===== 11. INITIAL FOCUS AND DPAD SETUP =====
        qrMethodCard.setFocusable(true);
        // Focusable in touch mode lets requestFocus work even when the device is in touch mode,
        // which the D-pad flow depends on.
        qrMethodCard.setFocusableInTouchMode(true);
        idMethodCard.setFocusable(true);
        idMethodCard.setFocusableInTouchMode(true);
        urlMethodCard.setFocusable(true);
        urlMethodCard.setFocusableInTouchMode(true);

        // Key handling for the method cards
        idMethodCard.setOnKeyListener(new GroupRepository(this, 0));
        // The QR card gets no key listener here, unlike the ID and URL cards.
        urlMethodCard.setOnKeyListener(new GroupRepository(this, 2));

        // Key handling for the load buttons
        xtreamLoadButton.setOnKeyListener(new KeyActionListener(2));
        // The Xtream button uses a standalone key listener that receives no fragment reference,
        // while the URL button uses one bound to this fragment.
        urlLoadButton.setOnKeyListener(new GroupRepository(this, 1));

        // Key handling for the Xtream fields
        serverInput.setOnKeyListener(new GroupRepository(this, 3));
        usernameInput.setOnKeyListener(new GroupRepository(this, 4));
        passwordInput.setOnKeyListener(new GroupRepository(this, 5));
        if (xtreamEpgInput != null) {
            xtreamEpgInput.setOnKeyListener(new GroupRepository(this, 6));
        }

        // Key handling for the M3U/URL fields
        urlInput.setOnKeyListener(new GroupRepository(this, 7));
        if (urlEpgInput != null) {
            urlEpgInput.setOnKeyListener(new GroupRepository(this, 8));
        }

        // Focus first card and animate
        qrMethodCard.requestFocus();

        // Firebase was set up just above, so generateQrCode normally finds a reference; if setup
        // skipped because the network was down, it tries once more and then reports an error.
        showXtreamInputSection();
        generateQrCode();

        // Title and subtitle fade up over 400 ms with delays of 200 and 400 ms, ahead of the cards
        // at 600 ms and later.
        title.setAlpha(0f);
        title.setTranslationY(30f);
        title.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(200).start();

        subtitle.setAlpha(0f);
        subtitle.setTranslationY(30f);
        subtitle.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(400).start();

        animateCardIn(qrMethodCard, 600);
        animateCardIn(idMethodCard, 800);
        animateCardIn(urlMethodCard, 1000);

        // Hide the Xtream EPG and server inputs
        if (xtreamEpgInput != null) {
            // Hidden after the key listeners are attached, so those listeners stay in place if the
            // fields are shown again.
            xtreamEpgInput.setVisibility(View.GONE);
        }
        // The server field is hidden as well; the spinner bound to server_input_rtx sits alongside
        // it in the layout.
        if (serverInput != null) {
            serverInput.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one of three looks: focused wins over selected, so a card that is both gets the
     * focus background and is cleared of its selected flag. Selected uses the accent color at 40%
     * opacity, inactive uses the disabled color at full opacity, and all three use a 12 dp radius
     * with elevation 16, 8 or 4 dp.
     */
    public void styleMethodCard(CardView card, boolean isFocused, boolean isSelected) {
        if (isFocused) {
            // Focused state
            card.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
            // The drawable background replaces the card color, so the transparent card color above
            // lets the focus drawable show through.
            card.setBackgroundResource(R.drawable.card_focus_background);
            card.setAlpha(1.0f);
            card.setCardElevation(dpToPx(16));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(false);
            card.setFocusable(true);
        } else if (isSelected) {
            // Selected state (accent color + reduced opacity)
            card.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            card.setBackground(null);
            card.setAlpha(0.4f);
            card.setCardElevation(dpToPx(8));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(true);
        } else {
            // Inactive state
            card.setCardBackgroundColor(getResources().getColor(R.color.text_disabled));
            card.setBackground(null);
            card.setAlpha(1.0f);
            card.setCardElevation(dpToPx(4));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(false);
        }
    }

    /**
     * Shows a cancelable dialog with an OK button; it returns without showing anything when the
     * fragment has no context.
     */
    public void showErrorDialog(@NonNull String message) {
        if (getContext() == null) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.text_erreur);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.btn_ok, new DismissClickListener(3)).setCancelable(true).show();
    }

    /**
     * Stops the progress spinner and chooses the text: a non-empty message is shown as-is,
     * otherwise the success flag picks the success or generic error string.
     */
    public void showCloudSyncStatus(@Nullable String message, boolean success) {
        if (cloudSyncProgress != null) {
            cloudSyncProgress.setVisibility(View.GONE);
        }
        if (cloudSyncStatus != null) {
            // The color is reset to secondary on each call, including errors, so earlier color
            // changes do not carry over.
            setStatusColor(R.color.text_secondary);
            if (!TextUtils.isEmpty(message)) {
                cloudSyncStatus.setText(message);
            } else if (success) {
                cloudSyncStatus.setText(R.string.cloud_sync_import_success);
            } else {
                cloudSyncStatus.setText(R.string.cloud_sync_error_generic);
            }
        }
    }

    /**
     * Picks a label from a device info map: a non-empty deviceName string first, then a non-empty
     * model string, otherwise the unknown-device text. For example, {model: "X1"} with no
     * deviceName gives "X1".
     */
    public String getDeviceName(@Nullable Map info) {
        if (info == null || info.isEmpty()) {
            return getString(R.string.cloud_sync_device_unknown);
        }
        // Values that are not strings, such as numbers, are skipped rather than converted.
        Object deviceName = info.get("deviceName");
        if (deviceName instanceof String && !((String) deviceName).isEmpty()) {
            return (String) deviceName;
        }
        Object model = info.get("model");
        if (model instanceof String && !((String) model).isEmpty()) {
            return (String) model;
        }
        // Reached when both keys are missing, empty or not strings.
        return getString(R.string.cloud_sync_device_unknown);
    }

    /**
     * Shows the Cloud Sync section with a fade-in animation and a fresh state.
     */
    public void showCloudSyncSection() {
        // Returns early when the layout has no cloud sync container.
        if (cloudSyncView == null) {
            return;
        }

        // Hide other views
        xtreamInputView.setVisibility(View.GONE);
        // The other three containers are hidden at once, without a fade, before the cloud view
        // fades in.
        urlInputView.setVisibility(View.GONE);
        qrCodeView.setVisibility(View.GONE);

        // Show cloud sync view with fade-in animation
        cloudSyncView.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before animating, so repeated calls replay the 300 ms fade from
        // transparent.
        cloudSyncView.setAlpha(0f);
        cloudSyncView.animate()
                .alpha(1f)
                .setDuration(300)
                .start();

        // Update card styling
        styleMethodCard(qrMethodCard, false, false);
        // No card is marked selected while the cloud section is shown.
        styleMethodCard(idMethodCard, false, false);
        styleMethodCard(urlMethodCard, false, false);

        // Reset view model state
        CloudSyncViewModel vm = cloudSyncViewModel;
        // Status values of 1 are pushed to both pairing and generate streams, giving observers a
        // fresh state each time the section opens.
        if (vm != null) {
            // setValue needs the main thread, which holds here because this is a UI callback path.
            vm.pairingStatus.setValue(new PairingStatus(1, null, null));
            vm.generateStatus.setValue(new GenerateStatus(1, null, null));
        }
        // Clears any code typed in a previous visit.
        if (cloudCodeInput != null) {
            cloudCodeInput.setText(null);
        }
        if (cloudSyncStatus != null) {
            setStatusColor(R.color.text_secondary);
            cloudSyncStatus.setText(R.string.cloud_sync_description);
        }
        if (cloudSyncProgress != null) {
            cloudSyncProgress.setVisibility(View.GONE);
        }

        // Focus appropriate input field
        if (cloudContentContainer != null && cloudContentContainer.getVisibility() == View.VISIBLE) {
            // onViewCreated makes the content container visible, so in the normal path the code
            // field gets focus and the sign-in button is the fallback.
            if (cloudCodeInput != null) {
                cloudCodeInput.requestFocus();
            }
        } else if (googleSignInButton != null) {
            googleSignInButton.requestFocus();
        }
    }

    /**
     * Does nothing when the status view is missing or the fragment is detached, because resolving
     * a color needs a context.
     */
    public void setStatusColor(int colorRes) {
        if (cloudSyncStatus == null) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        cloudSyncStatus.setTextColor(ContextCompat.getColor(ctx, colorRes));
    }

    // Setup click listeners for the 3 new cards
    public void setupClickListeners() {
        // QR Method Card focus listener
        qrMethodCard.setOnFocusChangeListener(new KeyListener(this, 0));

        // ID Method Card focus listener
        idMethodCard.setOnFocusChangeListener(new KeyListener(this, 1));

        // URL Method Card focus listener
        urlMethodCard.setOnFocusChangeListener(new KeyListener(this, 2));

        // QR Method Card click listener
        qrMethodCard.setOnClickListener(new BackupFileFilter(this, 2));

        // ID Method Card click listener
        idMethodCard.setOnClickListener(new BackupFileFilter(this, 3));

        // URL Method Card click listener
        urlMethodCard.setOnClickListener(new BackupFileFilter(this, 4));

        // Both buttons are null-checked, since they are optional in this method even though
        // bindViews hides them unconditionally.
        if (cloudSyncImportButton != null) {
            cloudSyncImportButton.setOnClickListener(new BackupFileFilter(this, 5));
        }
        if (restoreBackupButton != null) {
            restoreBackupButton.setOnClickListener(new BackupFileFilter(this, 6));
        }
    }

    // =====================
    // QR -> Firebase wiring
    // =====================

    private void generateQrCode() {
        // Runs the whole QR flow: ensure a database reference, create a session id once, encode a
        // pairing URL built from it into a bitmap, then start listening on that node.
        Log.d(TAG, "========== GENERATE QR CODE METHOD CALLED ==========");
        // Marks generation as in progress; reactivateQrListener later sets it back to 0.
        qrState = 1;
        // Records the QR method on the helper before anything can fail, so even the error path
        // leaves it set.
        if (connectionHelper != null) connectionHelper.setConnectionMethod("qr");

        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_generating);
        }

        // Ensure database reference is available
        if (databaseReference == null) {
            // A second attempt at setup, because bindViews may have run it while the network was
            // unavailable.
            setupFirebase();
            // Still null after retrying, so the image is cleared, the helper is marked ready and
            // the host activity shows the error instead of a blank code.
            if (databaseReference == null) {
                Log.w(TAG, "[QR CODE] Firebase database reference unavailable; aborting generation");
                if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_error);
                if (qrCodeImage != null) {
                    qrCodeImage.setImageDrawable(null);
                    qrCodeImage.setVisibility(View.INVISIBLE);
                }
                // The helper is marked ready even on failure, so whatever waits on it is not held
                // indefinitely.
                if (connectionHelper != null) connectionHelper.setReady(true);
                // isAdded guards getString, which throws when the fragment is not attached.
                if (onboardingActivity != null && isAdded()) {
                    String errorMessage = getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees,
                            getString(R.string.qr_status_error));
                    onboardingActivity.showQrCodeError(errorMessage);
                }
                return;
            }
        }

        // Generate the unique id for the menu only once
        if (uniqueId == null) {
            // The id is made only while uniqueId is null, so later calls reuse the same key and
            // the same QR image.
            if (uniqueId != null && dataListener != null) {
                databaseReference.child(uniqueId).removeEventListener(dataListener);
            }
            // push().getKey() generates a new unique child key locally, without writing anything
            // to the database.
            uniqueId = databaseReference.push().getKey();
        }

        // The pairing URL carries the session key as its id query parameter, so the scanner side
        // can find this node.
        String myUrl = "https://pairing.example/?id=" + uniqueId;

        // A WriterException from encoding is caught below; in that case only the status text
        // changes and the helper is not marked ready.
        try {
            // Encode the pairing URL as a 600x600 QR matrix
            BitMatrix bitMatrix = new QRCodeWriter().encode(myUrl, BarcodeFormat.QR_CODE, 600, 600, null);
            // Size is read back from the matrix rather than assumed to be 600, then copied pixel
            // by pixel: 600 by 600 means 360,000 setPixel calls on the UI thread.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel and uses two bytes per pixel, enough for a
            // black-and-white code.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            // The image is shown only after the bitmap is complete, so a partial code is never
            // displayed.
            if (qrCodeImage != null) {
                qrCodeImage.setImageBitmap(bmp);
                qrCodeImage.setVisibility(View.VISIBLE);
            }
            
            if (qrStatusText != null) {
                qrStatusText.setText(R.string.qr_status_ready);
            }

            // Listening starts only once a key exists; push().getKey() can return null if the
            // reference were the root.
            if (uniqueId != null) {
                startQrListener();
            }

            // Marks the helper ready on success, after the listener has been requested.
            if (connectionHelper != null) connectionHelper.setReady(true);
        } catch (com.google.zxing.WriterException e) {
            // An encoding failure is logged and shown in the status text; the image keeps whatever
            // it showed before.
            Log.e(TAG, "Error generating QR Code", e);
            if (qrStatusText != null) qrStatusText.setText(R.string.qr_status_error);
        }
    }

    /**
     * Attaches the value listener to the pairing node and restarts the 15-minute timeout; the
     * timeout is scheduled even when the listener cannot be attached.
     */
    public void startQrListener() {
        // Created lazily and reused across restarts; stopQrListener resets it to null so the next
        // start makes a fresh one.
        if (dataListener == null) {
            dataListener = new MultiTypeHandler(this, 29);
        }
        // Attaching is skipped offline, so no listener is registered until a later call finds the
        // network available.
        if (uniqueId != null && databaseReference != null && isNetworkAvailable()) {
            try {
                // Removing first keeps a single registration when this is called again on the same
                // node.
                if (listenerAttached) {
                    databaseReference.child(uniqueId).removeEventListener(dataListener);
                    listenerAttached = false;
                }
                // A value listener fires with the current node contents and again on each change.
                databaseReference.child(uniqueId).addValueEventListener(dataListener);
                listenerAttached = true;
            } catch (Exception e) {
                Log.e(TAG, "Error attaching Firebase listener", e);
            }
        }
        // Timeout for the QR pairing session
        if (timeoutRunnable != null) {
            // Cancels any earlier timeout so only one is pending at a time.
            handler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = new CheckRunnable(this, 2);
        // 900,000 ms is 15 minutes: 900,000 / 1,000 = 900 s, and 900 / 60 = 15 min.
        handler.postDelayed(timeoutRunnable, 900000L);
    }

    /**
     * Detaches the listener and cancels the timeout; each step is guarded, so calling it twice is
     * harmless.
     */
    public void stopQrListener() {
        // The listener is dropped only when it was attached; otherwise it is kept for reuse by the
        // next start.
        if (dataListener != null && uniqueId != null && listenerAttached && databaseReference != null) {
            databaseReference.child(uniqueId).removeEventListener(dataListener);
            listenerAttached = false;
            dataListener = null;
        }
        // The timeout is cancelled whether or not the listener was attached.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Starts an asynchronous delete of the pairing node, then stops listening at once without
     * waiting for the delete to finish.
     */
    public void deleteQrEntry() {
        if (uniqueId != null && databaseReference != null) {
            // The success and failure callbacks come from the functions library classes and are
            // told apart by their integer argument.
            databaseReference.child(uniqueId).removeValue()
                .addOnSuccessListener(
                        new com.google.firebase.functions.a_2(26))
                .addOnFailureListener(
                        new com.google.firebase.functions.a_2(27));
        }
        // Runs after the delete request, and also when there is no id or reference, so the timeout
        // is cleared in every case.
        stopQrListener();
    }

    /**
     * Re-attaches the Firebase listener for the existing QR id after clearing its stored value.
     */
    public void reactivateQrListener() {
        // Keeps the same session id, so the QR image on screen stays valid, but resets the UI and
        // the stored node value before listening again.
        Log.d(TAG, "========== REACTIVATE QR CODE LISTENER ==========");
        if (uniqueId == null) {
            Log.w(TAG, "No uniqueId available, cannot reactivate listener");
            return;
        }
        Log.d(TAG, "Reactivating listener for existing uniqueId: " + uniqueId);
        // Returns the state to 0, the value generateQrCode leaves at 1.
        qrState = 0;
        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_ready);
        }
        if (qrCodeImage != null) {
            qrCodeImage.setVisibility(View.VISIBLE);
        }
        // Removes leftover validation messages from the Xtream and URL fields.
        resetFieldErrors();
        if (databaseReference != null && uniqueId != null) {
            // Clears the node's stored value so data from the previous pairing is not delivered
            // again when the listener reattaches.
            databaseReference.child(uniqueId).removeValue()
                .addOnSuccessListener(
                        new com.google.firebase.functions.a_2(28))
                .addOnFailureListener(
                        new com.google.firebase.functions.a_2(29));
        }
        // The delete is asynchronous, so the listener may be reattached before the removal
        // completes.
        if (databaseReference != null) {
            try {
                // Detached here as well as inside startQrListener; the flag is false after the
                // first removal, so the second check skips.
                if (listenerAttached && dataListener != null) {
                    databaseReference.child(uniqueId).removeEventListener(dataListener);
                    listenerAttached = false;
                }
                // startQrListener also restarts the 15-minute timeout for the reactivated session.
                startQrListener();
                Log.d(TAG, "Listener reactivated successfully on uniqueId: " + uniqueId);
            } catch (Exception e) {
                Log.e(TAG, "Error reactivating Firebase listener", e);
            }
        }
    }

    /**
     * Reports whether the active network is connected; when the manager is missing or the check
     * throws, it returns true, so callers go ahead.
     */
    public boolean isNetworkAvailable() {
        try {
            // requireContext throws when detached; that exception is caught below and leads to the
            // true result.
            ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking network availability", e);
        }
        // Also reached when the manager is null, not only on an exception.
        return true;
    }

    /**
     * Connects to the realtime database and sets databaseReference to the m3uLinks node; offline
     * or on any error the field is left as it was.
     */
    public void setupFirebase() {
        try {
            // Returning early leaves databaseReference null, which generateQrCode checks before
            // retrying.
            if (!isNetworkAvailable()) {
                return;
            }
            // The default instance is a process-wide singleton, so every call here configures the
            // same object.
            FirebaseDatabase instance = FirebaseDatabase.getInstance();
            try {
                // Firebase allows persistence to be enabled only before the instance is first
                // used, so later calls throw; catching it lets setup run more than once.
                instance.setPersistenceEnabled(true);
            } catch (Exception e) {
                // Failure to enable persistence is ignored
            }
            // goOnline reconnects the instance in case it was taken offline.
            instance.goOnline();
            // Session keys are created as children of this node.
            databaseReference = instance.getReference().child("m3uLinks");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up Firebase", e);
        }
    }

    /**
     * Turns a hardware DPAD left (21) or right (22) press into one callback on release; both keys
     * are consumed while a press is in progress. For example, left down with repeat 0 stores 21,
     * repeats are consumed, and left up finds 21 stored, clears it, runs onLeft and returns true.
     */
    public boolean handleDpadKey(int keyCode, KeyEvent event, Runnable onLeft, CheckRunnable onRight) {
        boolean handled = false;
        // Any other key passes through unhandled, but its release still clears a pending press.
        if (keyCode == 21 || keyCode == 22) {
            // Counts only events from a real device: the soft-keyboard flag must be absent and the
            // device id must not be -1, the id used for virtual key events.
            boolean isFromSource = (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0 && event.getDeviceId() != -1;
            if (isFromSource) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the first down event records the key, so auto-repeat does not restart
                    // the press.
                    if (event.getRepeatCount() == 0) {
                        pressedDpadKey = keyCode;
                    }
                    handled = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // A release fires only when it matches the recorded press; a release whose
                    // press began on another view returns false and passes on.
                    boolean shouldFire = (pressedDpadKey == keyCode);
                    // Cleared before running the callback, so a nested key event from that
                    // callback starts from a clean state.
                    pressedDpadKey = 0;
                    if (shouldFire) {
                        // Left always uses onLeft, while right is skipped when onRight is null,
                        // though the event is still consumed.
                        if (keyCode == 21) {
                            onLeft.run();
                        } else if (onRight != null) {
                            onRight.run();
                        }
                        handled = true;
                    }
                } else {
                    // Other actions, such as ACTION_MULTIPLE, are consumed so they do not move
                    // focus.
                    handled = true;
                }
            } else {
                // Soft keyboard or virtual device input — reset pressed key
                pressedDpadKey = 0;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Any other key's release clears a pending press, so focus moving to a new key cannot
            // leave a stale 21 or 22.
            pressedDpadKey = 0;
        }
        return handled;
    }

    /**
     * Hides the Xtream and URL containers and the cloud view, then lets the fade's end action
     * finish the switch.
     */
    public void showQrCodeSection() {
        xtreamInputView.setVisibility(View.GONE);
        urlInputView.setVisibility(View.GONE);
        if (cloudSyncView != null) {
            cloudSyncView.setVisibility(View.GONE);
        }
        // The Xtream view is already GONE, but its alpha fade still runs and its end action fires
        // after 200 ms.
        xtreamInputView.animate().alpha(0f).setDuration(200).withEndAction(new CheckRunnable(this, 3)).start();

        // Update card styling
        styleMethodCard(qrMethodCard, false, false);
        // For the QR section the ID card is styled as selected and the other two as inactive.
        styleMethodCard(idMethodCard, false, true);
        styleMethodCard(urlMethodCard, false, false);
    }

    /**
     * Makes the Xtream container visible from alpha 0 and fades it in over 300 ms; it is used
     * directly and as the end step of section switches.
     */
    public void fadeInXtreamInput() {
        xtreamInputView.setVisibility(View.VISIBLE);
        xtreamInputView.setAlpha(0f);
        xtreamInputView.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Same pattern as showQrCodeSection, but keeps the URL view out of the hide list and marks the
     * URL card selected.
     */
    public void showUrlInputSection() {
        xtreamInputView.setVisibility(View.GONE);
        qrCodeView.setVisibility(View.GONE);
        if (cloudSyncView != null) {
            cloudSyncView.setVisibility(View.GONE);
        }
        // The end action, run after the 200 ms fade, completes the switch to the URL view.
        xtreamInputView.animate().alpha(0f).setDuration(200).withEndAction(new CheckRunnable(this, 4)).start();

        // Update card styling
        styleMethodCard(qrMethodCard, false, false);
        styleMethodCard(idMethodCard, false, false);
        // The URL card is the only selected card in this section.
        styleMethodCard(urlMethodCard, false, true);
    }

    /**
     * Hides the URL, QR and cloud views, then picks how to bring in the Xtream container based on
     * what is visible.
     */
    public void showXtreamInputSection() {
        // These containers are set GONE before the visibility checks below.
        urlInputView.setVisibility(View.GONE);
        qrCodeView.setVisibility(View.GONE);
        if (cloudSyncView != null) {
            cloudSyncView.setVisibility(View.GONE);
        }

        // A visible URL or QR container is faded out over 200 ms before the end action runs;
        // otherwise the Xtream form fades in immediately.
        if (urlInputView.getVisibility() == View.VISIBLE) {
            urlInputView.animate().alpha(0f).setDuration(200).withEndAction(new CheckRunnable(this, 0)).start();
        } else if (qrCodeView.getVisibility() == View.VISIBLE) {
            qrCodeView.animate().alpha(0f).setDuration(200).withEndAction(new CheckRunnable(this, 1)).start();
        } else {
            fadeInXtreamInput();
        }

        // Update card styling
        styleMethodCard(qrMethodCard, false, true);
        // For the Xtream section the QR card is the selected one.
        styleMethodCard(idMethodCard, false, false);
        styleMethodCard(urlMethodCard, false, false);
    }
    /**
     * Clears error messages on all six input fields; clearFieldError already skips null fields,
     * and the try block only logs a failure.
     */
    public void resetFieldErrors() {
        Log.d(TAG, "Resetting error states for input fields");

        try {
            if (serverInput != null) clearFieldError(serverInput);
            if (usernameInput != null) clearFieldError(usernameInput);
            if (passwordInput != null) clearFieldError(passwordInput);
            if (urlInput != null) clearFieldError(urlInput);
            if (urlEpgInput != null) clearFieldError(urlEpgInput);
            if (xtreamEpgInput != null) clearFieldError(xtreamEpgInput);

            Log.d(TAG, "Error states reset successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error resetting field error states", e);
        }
    }

    /**
     * Cleans up the pairing session when the fragment is destroyed, not when its view is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // deleteQrEntry calls stopQrListener again after requesting removal, so this call only
        // makes the detach happen before the delete.
        stopQrListener();
        // The node is deleted so the key cannot be paired after the screen is gone.
        deleteQrEntry();
    }

    /**
     * Releases the activity reference once detached; code that checks onboardingActivity for null
     * then skips calls to it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Without this, a delayed timeout or listener callback could reach an activity that is no
        // longer attached.
        onboardingActivity = null;
    }

    /**
     * Registers the back handler and, when the layout has a cloud view, wires the shared cloud
     * sync view model, its observers and buttons.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so the back callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new u0_2(this));

        // Setup initial animations that should run only once
        TextView title = view.findViewById(R.id.connection_menu_title);
        TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);

        // Sets the same 30 px offset bindViews applied earlier, so the title still slides up
        // during its running animation.
        if (title != null) {
            title.setTranslationY(30f);
        }
        if (subtitle != null) {
            subtitle.setTranslationY(30f);
        }

        // Cloud setup is skipped entirely when the container is absent, leaving cloudSyncViewModel
        // null, which showCloudSyncSection checks.
        if (cloudSyncView != null) {
            try {
                // The application context is passed so the service locator does not hold onto this
                // activity.
                cloudRepository = ServiceLocator.getInstance(requireContext().getApplicationContext()).getWorkHelper();
                cloudSyncViewModel = new ViewModelProvider(requireActivity()).get(CloudSyncViewModel.class);
                // Observers use the view lifecycle owner, so they stop when the view is destroyed
                // and are not duplicated when it is recreated.
                cloudSyncViewModel.googleSignInState.observe(getViewLifecycleOwner(), new PendingSwitch(this, 0)); cloudSyncViewModel.generateStatus.observe(getViewLifecycleOwner(), new PendingSwitch(this, 1));
                // The sign-in area, its error and its progress are hidden and the content area is
                // shown, so the code input path is the one used.
                if (cloudAuthContainer != null) cloudAuthContainer.setVisibility(View.GONE);
                if (cloudContentContainer != null) cloudContentContainer.setVisibility(View.VISIBLE);
                if (googleSignInButton != null) googleSignInButton.setVisibility(View.GONE);
                if (cloudAuthError != null) cloudAuthError.setVisibility(View.GONE);
                if (cloudAuthProgress != null) cloudAuthProgress.setVisibility(View.GONE);
                // The validate and sign-in buttons are wired here rather than in
                // setupClickListeners, so they depend on the view model setup above having
                // succeeded.
                if (cloudValidateButton != null)
                    cloudValidateButton.setOnClickListener(new BackupFileFilter(this, 0));
                if (googleSignInButton != null)
                    googleSignInButton.setOnClickListener(new BackupFileFilter(this, 1));
            } catch (Exception e) {
                Log.w(TAG, "initCloudSyncSection failed", e);
            }
        }
    }
}
