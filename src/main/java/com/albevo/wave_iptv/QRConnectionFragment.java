/*
 * Shows a one-time pairing QR code and waits in a Firebase Realtime Database node for data sent
 * for it. generateQRCode builds an id, draws its URL as a QR bitmap on an ImageView owned by the
 * host activity, flips the activity's logo into it, then calls startListening, which attaches a
 * value listener to m3uLinks/<id> and arms a ten-minute timeout on the main thread. stopListening
 * and deleteQrSession undo that work through the shared currentQrId and run again on destroy.
 * onCreateView must run before any of this, since it sets the database reference every Firebase
 * call uses.
 */
package com.albevo.wave_iptv;

import com.google.zxing.common.BitMatrix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import analytics.ProgressReporter;
import app.ui.FlipRunnable;
import app.QrHost;
import app.ui.DelayedAction;
import app.bridge.DelegateHandler;

import com.apollogroup.tvplayer.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.a_2;

import java.security.SecureRandom;

public class QRConnectionFragment extends Fragment {

    /**
     * Two-stage flip: imageToHide turns to 90 degrees, edge-on, over 300 ms, while imageToShow is
     * made visible, opaque and set to -90 degrees so it starts edge-on from the other side; the
     * FlipRunnable end action takes over from there.
     */
    public static void flipViews(final ImageView imageToHide, final ImageView imageToShow) {
        // Camera distance scales with density so the perspective of the rotation stays comparable
        // across screens, e.g. density 2.0 gives 16000.
        float scale = imageToHide.getResources().getDisplayMetrics().density * 8000; // Increased perspective
        imageToHide.setCameraDistance(scale);
        imageToShow.setCameraDistance(scale);
        
        imageToShow.setVisibility(View.VISIBLE);
        imageToShow.setAlpha(1.0f);
        imageToShow.setRotationY(-90f);

        // withLayer draws the view in a hardware layer only while the animation runs.
        imageToHide.animate()
            .rotationY(90f)
            .setDuration(300)
            .withLayer()
            .withEndAction(new FlipRunnable(imageToHide, imageToShow, 1))
            .start();
    }

    private static final String TAG = "QRConnectionFragment";
    
    private static final String FIREBASE_DATABASE_URL = "hsttpsss://pairing-db.example/";
    private static final int QR_SIZE = 512;
    private static final long TIMEOUT_DURATION = 600000; // 10 minutes timeout
    
    // UI Components
    public ImageView qrOverlayImage; // Image de superposition sur l'activité
    public ProgressReporter analyticsLogger;
    public TextView statusText;
    public TextView instructionsText;
    public CardView qrCodeCard;
    public Button generateButton;
    public Button refreshButton;
    
    // Firebase
    public DatabaseReference database;
    /**
     * Names the current pairing node; it stays set after deleteQrSession, and stopListening needs
     * it to detach the listener.
     */
    public String currentQrId;
    public DelegateHandler valueListener;
    
    // Handler for timeout
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on a main-looper handler, so the timeout runs on the UI thread; stopListening removes
     * it and nulls this field.
     */
    public DelayedAction timeoutTask;
    
    // Interface pour communication avec l'activité parente
    public QrHost callback;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null when the host does not implement QrHost, and onDetach clears it
        // again, so every use must check for null.
        if (context instanceof QrHost) {
            callback = (QrHost) context;
        }
        // A new reporter is made on every attach, bound to that context.
        analyticsLogger = new ProgressReporter(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_integrated, container, false);
        
        // Initialize UI components with existing IDs from fragment_qr_integrated.xml
        CardView qrExplanationCard = view.findViewById(R.id.qr_explanation_card);
        qrCodeCard = view.findViewById(R.id.qr_code_card);
        CardView instructionsCard = view.findViewById(R.id.instructions_card);
        ImageView qrCodeImage = view.findViewById(R.id.qr_code_image);
        statusText = view.findViewById(R.id.qr_status_text);
        instructionsText = view.findViewById(R.id.instructions_text);
        generateButton = view.findViewById(R.id.btn_generate_qr);
        refreshButton = view.findViewById(R.id.btn_refresh_qr);
        
        // Cacher les boutons de génération et de rafraîchissement
        if (generateButton != null) {
            // Both buttons are hidden here and nothing in this class shows them again.
            generateButton.setVisibility(View.GONE);
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
        
        // Récupérer la référence à l'ImageView de l'activité
        if (getActivity() != null) {
            // The overlay belongs to the activity's layout, not this fragment's; it stays null
            // when the activity has no such view.
            qrOverlayImage = getActivity().findViewById(R.id.ivQRCodeOverlay);
        }
        
        // Set up UI texts
        TextView explanationTitle = view.findViewById(R.id.explanation_title);
        TextView explanationText = view.findViewById(R.id.explanation_text);
        // These views are used without null checks, so the layout must contain them.
        explanationTitle.setText(R.string.qr_explanation_title);
        explanationText.setText(R.string.qr_explanation_text);
        instructionsText.setText(R.string.qr_instructions_text);
        statusText.setText(R.string.qr_status_waiting);
        
        qrCodeCard.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        
        // Initialize Firebase
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(FIREBASE_DATABASE_URL);
        // All pairing nodes sit under m3uLinks, one child per session named by currentQrId.
        database = firebaseDatabase.getReference().child("m3uLinks");
        
        return view;
    }

    public final void generateQRCode() {
        if (analyticsLogger != null) {
            analyticsLogger.reportStep("qr");
        }
        
        // Update UI
        if (statusText != null) {
            statusText.setText(R.string.qr_status_generating);
        }
        
        // Generate unique ID
        stopListening();
        // The previous listener was detached just above while currentQrId still named the old
        // node; the new id is "qr_", the time in milliseconds, "_", then 32 hex digits from
        // randomToken.
        currentQrId = "qr_" + System.currentTimeMillis() + "_" + randomToken();
        String qrContent = "https://pairing.example/?id=" + currentQrId;
        
        try {
            // Generate QR Code
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, null);
            
            // Convert to bitmap
            int width = bitMatrix.getWidth();
            // The matrix was requested at QR_SIZE by QR_SIZE with default hints; its size is read
            // back from it rather than assumed.
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for black and white pixels.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            
            // One setPixel per pixel: 262,144 calls for a 512 by 512 matrix.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            
            // Display QR code as overlay on the activity with flip animation
            if (qrOverlayImage != null && getActivity() != null) {
                // Récupérer l'image du logo pour le basculement
                ImageView ivAppLogo = getActivity().findViewById(R.id.ivAppLogo);
                
                qrOverlayImage.setImageBitmap(bitmap);
                qrOverlayImage.setVisibility(View.VISIBLE);
                // The overlay starts fully transparent; with a logo present, the logo's flip end
                // action takes over from there.
                qrOverlayImage.setAlpha(0f);
                
                if (ivAppLogo != null) {
                    // Basculement fluide : Logo -> QR Code
                    ImageView overlay = qrOverlayImage;
                    float scale = ivAppLogo.getResources().getDisplayMetrics().density * 8000;
                    ivAppLogo.setCameraDistance(scale);
                    overlay.setCameraDistance(scale);
                    ivAppLogo.animate()
                        .rotationY(90f)
                        .setDuration(300)
                        .withLayer()
                        .withEndAction(new FlipRunnable(ivAppLogo, overlay, 0))
                        .start();
                } else {
                    // Animation simple de flip si pas de logo
                    float scale = qrOverlayImage.getResources().getDisplayMetrics().density * 8000;
                    // Without a logo, the overlay turns from -180 to 0 degrees over 600 ms at full
                    // opacity.
                    qrOverlayImage.setCameraDistance(scale);
                    qrOverlayImage.setRotationY(-180f);
                    qrOverlayImage.setAlpha(1.0f);
                    
                    qrOverlayImage.animate()
                        .rotationY(0f)
                        .setDuration(600)
                        .withLayer()
                        .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator())
                        .start();
                }
            }
            
            // Disable the load button and move focus to the first tab
            if (getActivity() != null) {
                // The load button is disabled and dimmed while a code is shown; only the error
                // path below turns it back on.
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(false);
                    btnLoad.setAlpha(0.5f); // Make semi-transparent to show it's disabled
                }
                
                // Force focus on first tab
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                    // Child 0 of a TabLayout is the strip that holds the tab views, so focusing
                    // its first child moves D-pad focus onto tab 0.
                    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                    if (tabStrip != null && tabStrip.getChildCount() > 0) {
                        tabStrip.getChildAt(0).requestFocus();
                    }
                }
            }
            
            // Update status
            if (statusText != null) {
                // Listening starts only after the bitmap is shown; a WriterException skips it, so
                // no node is watched for a code that was never displayed.
                statusText.setText(R.string.qr_status_ready);
            }
            
            // Start listening for content
            startListening();
            
            if (analyticsLogger != null) {
                analyticsLogger.reportDone(true);
            }
            
            Log.d(TAG, "QR Code generated successfully with ID: " + currentQrId);
            
        } catch (com.google.zxing.WriterException e) {
            Log.e(TAG, "Error generating QR Code", e);
            if (statusText != null) {
                statusText.setText(R.string.qr_status_error);
            }
            // Re-enable Load button on error
            if (getActivity() != null) {
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(true);
                    btnLoad.setAlpha(1.0f);
                }
            }
            if (callback != null) {
                ((M3ULoadingActivity) callback).showError("QR Code generation failed");
            }
        }
    }

    private static String randomToken() {
        // 16 random bytes give 32 lowercase hex digits; masking after the shift drops the sign
        // bits, e.g. byte 0xA3 (-93) yields 'a' then '3'.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public final void startListening() {
        // Arrêter l'ancien listener s'il existe pour éviter les déclenchements de l'ancienne session
        if (valueListener != null) {
            // A listener left attached would keep firing for the previous node, and stopListening
            // also cancels that session's timeout.
            stopListening();
        }
        
        // Needs database from onCreateView and a non-null currentQrId, or the child lookup fails.
        valueListener = new DelegateHandler(this, 20);
        database.child(currentQrId).addValueEventListener(valueListener);
        
        // Start timeout
        timeoutTask = new DelayedAction(this, 16);
        // Armed per session and cleared by stopListening, so each new code gets a fresh ten-minute
        // window.
        timeoutHandler.postDelayed(timeoutTask, TIMEOUT_DURATION);
    }

    public final void stopListening() {
        // Detaching needs both the listener and the id; with a null id the listener reference is
        // kept.
        if (valueListener != null && currentQrId != null) {
            database.child(currentQrId).removeEventListener(valueListener);
            valueListener = null;
        }
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public final void deleteQrSession() {
        if (currentQrId != null) {
            // Removal is asynchronous: its outcome arrives later in the attached listeners, while
            // stopListening below runs at once.
            database.child(currentQrId).removeValue()
                    .addOnSuccessListener(new a_2(9))
                    .addOnFailureListener(new a_2(10));
        }
        stopListening();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Detaching first means the listener is already gone when deleteQrSession removes the
        // node, so the deletion is not delivered to it; the stopListening inside deleteQrSession
        // then finds nothing left.
        stopListening();
        deleteQrSession();
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold on to an activity it has left.
        callback = null;
    }

    /** A code was scanned: the QR overlay turns back into the app logo (the same two-stage flip). */
    public static void animateOverlayToLogo(ImageView qrOverlay, ImageView logo) {
        flipViews(qrOverlay, logo);
    }

    /** The scanned URL arrived: listening stops and the pairing node is removed. */
    public final void finishScan() {
        // currentQrId stays set; the next generateQRCode replaces it.
        deleteQrSession();
    }
}
