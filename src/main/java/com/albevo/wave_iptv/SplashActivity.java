/*
 * Runs the splash screen: onCreate starts an endless breathing animation on the logo, glow, halo,
 * light sweep, loading text and backdrop, then posts the first startup step. Session recovery runs
 * asynchronously through SessionManager, guarded by atomic flags, and its retries switch from a
 * short main-thread delay to the background executor once two attempts are counted. A live or
 * restored session leads to playlist warm-up, an optional startup update and routing; a result
 * with no local playlists leads to the intro. Routing reads saved preferences to pick profile
 * selection, the EPG screen or FilmsActivity with an initial type and group, and may first show a
 * one-time Android TV recommendation dialog.
 */
package com.albevo.wave_iptv;

import app.sync.StringUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.h_2;
import android.support.v4.os.d_2;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.MultiActionRunnable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.exoplayer.audio.g_2;
import androidx.media3.exoplayer.audio.m_2;
import androidx.media3.exoplayer.video.k_2;

import com.apollogroup.tvplayer.R;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.lookup.RemoteCall;

import app.ui.SplashStepRunnable;
import app.ui.ActivationFailureListener;
import app.ui.RecoveryRetryTask;
import app.ui.SplashLaunchTask;
import app.ui.SplashAnimationListener;
import app.ui.PivotLayoutListener;
import app.ui.ErrorHandler;
import app.ui.ActionClickListener;
import app.ui.RecoveryResultConsumer;
import app.ui.UiActionRunnable;

import app.sync.RemoteApi;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.auth.ActiveUserResolver;
import app.auth.SessionTask;
import app.auth.RecoveryResult;
import app.auth.SessionSnapshot;
import app.auth.SessionManager;

import content.ContentFilter;

import json.JsonFieldUtils;

import app.util.UpdateMode;
import app.util.UpdateModeState;
import app.util.ContentType;
import app.util.SearchIndexManager;
import app.util.AppUtils;

public class SplashActivity extends BaseActivity {
    /** Position initiale */
    public static final int INITIAL_STATE = 0;
    /**
     * Main-looper handler used for the short recovery retries and for removing pendingTask in
     * onDestroy; the other posts in this class go through new Handler instances.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When set, startRemoteActivation reports success without contacting the remote API.
     */
    public final AtomicBoolean bootstrapDone = new AtomicBoolean(false);
    /** Mode de démarrage : 1 = standard, 2 = chemin rapide */
    public int startupMode = 1;
    // Ressources et planifications en cours
    public final ContentFilter resourceHolder = new ContentFilter(0);
    /**
     * Concurrent set, emptied only in onDestroy.
     */
    public final ConcurrentHashMap.KeySetView<Object, Boolean> pendingKeys = ConcurrentHashMap.newKeySet();
    /**
     * Removed from mainHandler and dropped in onDestroy, so the removal only affects a run that
     * was posted through mainHandler.
     */
    public d_2 pendingTask;

    // Exécuteurs partagés
    public ExecutorService executor;
    public ScheduledExecutorService scheduler;
    /**
     * Taken from elapsedRealtime in onCreate, so it is monotonic and unaffected by wall-clock
     * changes.
     */
    public long startTimeMillis = 0L;

    /**
     * Each animator started by onCreate is kept here so that cancelAnimators can stop it on
     * destroy or on the next onCreate.
     */
    public final ArrayList<android.animation.Animator> animators = new ArrayList<>();

    // === Session & réseau ===
    private static final int MAX_RECOVERY_ATTEMPTS = 2;
    /**
     * MAX_RECOVERY_ATTEMPTS is the attempt count at which scheduleRecoveryRetry stops posting
     * these 250 ms retries on the main thread and hands the retry to the executor instead.
     */
    private static final long RECOVERY_RETRY_DELAY_MS = 250L;
    /**
     * Delay before routeToStartScreenActual1 posts its extra splash step when a playlist is
     * already loaded.
     */
    private static final long NAV_DELAY_MS = 2000L;
    /**
     * Set by attemptSessionRecovery and cleared at the top of handleRecoveryResult, so only one
     * recovery runs at a time.
     */
    public final AtomicBoolean recoveryInProgress = new AtomicBoolean(false);
    /**
     * Set by checkStartupUpdate and cleared on each of its early exits, but left set once an
     * update task has been launched.
     */
    public final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * Incremented once per recovery attempt and reset to 0 on any successful session;
     * scheduleRecoveryRetry compares it with MAX_RECOVERY_ATTEMPTS.
     */
    public final AtomicInteger recoveryAttempts = new AtomicInteger(0);
    public boolean navigationDone = false;
    /**
     * Ensures the remote activation call is launched at most once per activity instance.
     */
    public final AtomicBoolean bootstrapStarted = new AtomicBoolean(false);
    /**
     * Checked first in startRemoteActivation, so an abort takes precedence over bootstrapDone and
     * makes the call return false.
     */
    public final AtomicBoolean bootstrapAborted = new AtomicBoolean(false);
    /**
     * Created on the first activation call that reaches the network step, then reused.
     */
    public RemoteApi activationClient;
    /**
     * Most session methods fill this field from SessionManager.getInstance when it is null;
     * warmUpPlaylist and routeToStartScreenActual use an instance without storing it.
     */
    public SessionManager sessionManager;

    /**
     * Maps t within one animation cycle onto a sine wave: the logo rises by up to motionRangePx
     * and grows by scaleAmplitude in the same phase. Example: at t = 0.25 the sine is 1, so with a
     * 9 dp range and a 0.045 amplitude the logo moves up 9 dp and scales to 1.045; at t = 0 it is
     * at rest with scale 1.
     */
    public static void pulseLogo(@NonNull ImageView logoView, float t, float motionRangePx, float scaleAmplitude) {
        float angle = (float) (2 * Math.PI) * t;
        float combinedOffset = (float) Math.sin(angle);
        logoView.setTranslationY(-combinedOffset * motionRangePx);

        // Ajouter un effet de rebond (scale oscillation)
        float scale = 1f + (scaleAmplitude * (float) Math.sin(angle));
        logoView.setScaleX(scale);
        logoView.setScaleY(scale);
    }

    /**
     * Résumé des compteurs par type de contenu pour une playlist.
     */
    public static String describeCounts(SearchIndexManager searchIndex, long playlistId) {
        // Makes four separate count calls for the playlist and joins them into a line such as
        // films=12,series=3,channels=0,epg=0.
        return "films=" + searchIndex.count(playlistId, ContentType.FILMS) + ",series="
                + searchIndex.count(playlistId, ContentType.SERIES) + ",channels="
                + searchIndex.count(playlistId, ContentType.CHANNELS) + ",epg="
                + searchIndex.count(playlistId, ContentType.EPG);
    }

    /**
     * Alpha follows the sine rescaled to 0..1, so it spans min to min + amp, and the scale wave
     * runs pi/3 ahead of it. Example with min 0.2, amp 0.3 and scaleAmplitude 0.12 at t = 0: alpha
     * is 0.35 and scale is about 1.104.
     */
    public static void pulseAlpha(@NonNull View glowView, float t, float min, float amp, float scaleAmplitude) {
        float angle = (float) (2 * Math.PI) * t;
        float norm = (float) Math.sin(angle) * 0.5f + 0.5f;
        glowView.setAlpha(min + amp * norm);

        // Effet pulsation du rayon (scale oscillation plus prononcée)
        float scale = 1f + (scaleAmplitude * (float) Math.sin(angle + (float) (Math.PI / 3))); // Déphasage pour effet subtil
        glowView.setScaleX(scale);
        glowView.setScaleY(scale);
    }

    /**
     * Scale and alpha share one phase, so the ring is largest when it is most opaque. The rotation
     * uses half the angle, so as t goes from 0 to 1 it rises from 0 to 2.5 degrees at t = 0.5 and
     * falls back to 0; it never goes negative and has the same value at both ends of the loop.
     */
    public static void pulseRotation(@NonNull View ringView, float t, float scalePulseAmp, float baseAlpha, float alphaRange) {
        float angle = (float) (2 * Math.PI) * t;

        // Effet de "respiration" sur le scale
        float scale = 1f + (scalePulseAmp * (float) Math.sin(angle));
        ringView.setScaleX(scale);
        ringView.setScaleY(scale);

        // Pulsation de l'opacité
        float alpha = baseAlpha + alphaRange * ((float) Math.sin(angle) * 0.5f + 0.5f);
        ringView.setAlpha(alpha);

        // On garde une très légère rotation sur le cercle principal pour le dynamisme
        float rotation = (float) Math.sin(angle / 2) * 2.5f;
        ringView.setRotation(rotation);
    }

    /**
     * The horizontal scale is always 2 percent larger than the vertical one. Rotation swings
     * between -rotateAmp and +rotateAmp in phase with scale and alpha: with rotateAmp 10 the sweep
     * is at 10 degrees at t = 0.25 and at -10 degrees at t = 0.75.
     */
    public static void pulseScale(@NonNull View lineView, float t, float scaleAmp, float rotateAmp, float baseAlpha, float alphaRange) {
        float angle = (float) (2 * Math.PI) * t;
        float scale = 1f + (scaleAmp * (float) Math.sin(angle));
        lineView.setScaleX(scale * 1.02f); // Il respire un peu horizontalement en même temps
        lineView.setScaleY(scale);

        float alpha = baseAlpha + alphaRange * ((float) Math.sin(angle) * 0.5f + 0.5f);
        lineView.setAlpha(alpha);
        lineView.setRotation(rotateAmp * (float) Math.sin(angle));
    }

    /**
     * Returns without effect for a null view, because onCreate passes the loading message without
     * checking it. The offset uses sin(angle + pi/2), which is a cosine, so at t = 0 the text sits
     * maxTranslation below rest while its alpha is halfway, at min + amp/2.
     */
    public static void fadeText(TextView textView, float t, float min, float amp, float maxTranslation) {
        if (textView == null) return;
        float angle = (float) (2 * Math.PI) * t;
        float norm = (float) Math.sin(angle) * 0.5f + 0.5f;
        textView.setAlpha(min + amp * norm);

        // Ajouter un léger effet de flottement vertical (déphasé)
        float offset = (float) Math.sin(angle + (float) (Math.PI / 2)) * maxTranslation;
        textView.setTranslationY(offset);
    }
    /**
     * Annule et nettoie toutes les animations
     */
    public final void cancelAnimators() {
        // Null entries are skipped, and clearing the list afterwards lets the next onCreate start
        // from an empty list.
        for (android.animation.Animator a : animators) {
            if (a != null) {
                a.cancel();
            }
        }
        animators.clear();
    }

    /**
     * Multiplies by the display density; at a density of 2.0, 9 dp becomes 18 px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Unlike the parameters that onCreate fixes once, this reads startupMode on every call, so the
     * backdrop's range follows later mode changes: alpha spans 0.24 to 0.46 in mode 1 and 0.24 to
     * 0.38 otherwise, because the amplitude is the upper value minus 0.24.
     */
    public final void fadeView(View view, float t) {
        // Amplitude basée sur le mode
        float minAlpha = 0.24f;
        float amp = (startupMode == 1 ? 0.46f : 0.38f) - 0.24f; // Amplitude modérée

        float raw = (float) Math.sin((float) (2 * Math.PI) * t) * 0.5f + 0.5f; // normalisé 0-1
        float smooth = raw; // Respiration douce

        view.setAlpha(minAlpha + amp * smooth);
    }

    /**
     * Déclenche la récupération de session si nécessaire.
     */
    public final void attemptSessionRecovery(String reason) {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        // If the flag is already set, the call only logs and returns; only handleRecoveryResult
        // clears the flag again.
        if (!recoveryInProgress.compareAndSet(false, true)) {
            m_2.t("attemptSessionRecovery: récupération déjà en cours (", reason, ")", "SplashActivity");
            return;
        }
        // The counter is increased before the async work starts, so scheduleRecoveryRetry already
        // counts this attempt.
        int attemptIndex = recoveryAttempts.incrementAndGet();
        Log.d("SplashActivity", "attemptSessionRecovery: tentative " + attemptIndex + "/" + MAX_RECOVERY_ATTEMPTS + " (" + reason + ")");
        // The session task runs on the manager's own executor; its result goes to
        // RecoveryResultConsumer together with this reason, and any exception goes to
        // ErrorHandler.
        CompletableFuture.supplyAsync(new SessionTask(sessionManager, 1), sessionManager.executor)
                .thenAccept(new RecoveryResultConsumer(this, reason, 3))
                .exceptionally(new ErrorHandler(this, 2, reason));
    }

    /**
     * Retourne l'état de la session active.
     */
    public final SessionSnapshot getSessionState() {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        // Returns a snapshot with both ids at -1 when no manager can be obtained.
        return sessionManager == null ? new SessionSnapshot(-1L, -1L) : sessionManager.getActiveSession();
    }

    /**
     * Rafraîchit la session au démarrage.
     */
    public final void refreshSession() {
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        if (sessionManager != null) {
            sessionManager.refreshLiveData();
        }
    }

    /**
     * Clears recoveryInProgress first, so a retry scheduled here can start a new attempt. An
     * already active session takes precedence over anything in recovery. Otherwise a null result
     * or a reported error schedules a retry with a suffixed reason, for example boot becoming
     * boot_null; no local playlists opens the intro; playlists without a session also retry.
     */
    public final void handleRecoveryResult(@Nullable RecoveryResult recovery, String reason) {
        recoveryInProgress.set(false);
        // Success path: the attempt count is reset, live data is refreshed and mode 2 is set,
        // followed by warm-up, the startup update check and routing with playlistLoaded true.
        if (getSessionState().isActive()) {
            recoveryAttempts.set(0);
            refreshSession();
            Log.d("SplashActivity", "handleRecoveryResult: session active détectée (" + reason + ")");
            setStartupMode(2);
            warmUpPlaylist();
            // routeToStartScreen calls checkStartupUpdate again; if this call launched an update,
            // updateInProgress is still set and the second call returns at once.
            checkStartupUpdate();
            routeToStartScreen(true);
            return;
        }
        if (recovery == null) {
            Log.e("SplashActivity", "handleRecoveryResult: informations nulles (" + reason + ")");
            scheduleRecoveryRetry(reason + "_null");
            return;
        }
        if (recovery.restored && getSessionState().isActive()) {
            recoveryAttempts.set(0);
            refreshSession();
            Log.d("SplashActivity", "handleRecoveryResult: session restaurée avec succès (" + reason + ")");
            setStartupMode(2);
            warmUpPlaylist();
            checkStartupUpdate();
            routeToStartScreen(true);
            return;
        }
        if (recovery.error) {
            Log.e("SplashActivity", "handleRecoveryResult: erreur lors de la récupération (" + reason + ")");
            scheduleRecoveryRetry(reason + "_error");
            return;
        }
        if (!recovery.hasPlaylists) {
            m_2.t("handleRecoveryResult: aucune playlist locale disponible (", reason, ")", "SplashActivity");
            // With no local playlists there is no session to wait for, so the intro opens without
            // skipping its welcome slide.
            openIntro(false);
            return;
        }
        Log.w("SplashActivity", "handleRecoveryResult: playlists locales détectées mais session introuvable (" + reason + ")");
        scheduleRecoveryRetry(reason + "_playlists_missing_session");
    }

    /**
     * Below MAX_RECOVERY_ATTEMPTS the retry is posted to the main thread after 250 ms; from that
     * count on it runs on the single-thread executor, which is recreated if shut down. Example:
     * after the first attempt the counter is 1, so the retry is delayed on the main thread; after
     * the second attempt it is 2 and the executor path is taken.
     */
    public final void scheduleRecoveryRetry(String reason) {
        int attempts = recoveryAttempts.get();
        if (attempts >= MAX_RECOVERY_ATTEMPTS) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(new RecoveryRetryTask(this, reason, 2));
            return;
        }
        mainHandler.postDelayed(new RecoveryRetryTask(this, reason, 1), RECOVERY_RETRY_DELAY_MS);
    }

    /**
     * Also publishes the result to the shared h_2.networkConnected flag. A missing ConnectivityManager returns
     * false without touching that flag.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts as connected only when an active network exists and reports itself as connected.
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        // Mettre à jour l'état réseau mutualisé
        h_2.networkConnected = connected;
        return connected;
    }

    /**
     * Préchauffe la playlist active (rafraîchissement léger) pour un accès plus rapide aux contenus.
     */
    public final void warmUpPlaylist() {
        // Utiliser le sessionManager ou en obtenir une instance
        SessionManager sm = sessionManager;
        if (sm == null) {
            sm = SessionManager.getInstance(getApplicationContext());
        }
        if (sm == null) return;
        
        long activeUserId = sm.getActiveUserId();
        // An active user id of -1 means there is nothing to warm up.
        if (activeUserId == -1L) return;
        
        // Préféré via exécuteur global si dispo
        if (executor != null && !executor.isShutdown()) {
            // Unlike checkStartupUpdate, this never creates an executor; if none is running, the
            // warm-up is skipped.
            executor.execute(new k_2(this, sm, activeUserId, 8));
        }
    }

    /**
     * Vérifie si une mise à jour de la playlist est nécessaire au démarrage.
     */
    public final void checkStartupUpdate() {
        // Vérification atomique pour éviter les lancements multiples
        if (!updateInProgress.compareAndSet(false, true)) {
            return;
        }

        // Each exit before the launch resets updateInProgress so that a later call can try again;
        // after the launch the flag stays set.
        if (sessionManager == null) {
            sessionManager = SessionManager.getInstance(getApplicationContext());
        }
        
        long activePlaylistId = sessionManager != null ? sessionManager.getActivePlaylistId() : -1L;
        if (activePlaylistId == -1L) {
            Log.d("SplashActivity", "Startup update ignorée: aucune playlist active.");
            updateInProgress.set(false);
            return;
        }

        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // Startup updates are opt-in, since the preference defaults to false.
        boolean updateOnStartup = prefs.getBoolean("update_on_startup", false);
        if (!updateOnStartup) {
            Log.d("SplashActivity", "Startup update désactivée par l'utilisateur.");
            updateInProgress.set(false);
            return;
        }

        // Vérifier si une mise à jour est déjà en cours via les prefs (éviter doublons entre composants)
        boolean isUpdatingPref = prefs.getBoolean("is_updating", false);
        boolean isAutoUpdatePref = prefs.getBoolean("is_auto_update_in_progress", false);
        // Both preference flags and the global UpdateModeState are checked, so an update already
        // running elsewhere in the app blocks this one.
        if (isUpdatingPref || isAutoUpdatePref || UpdateModeState.getMode() != UpdateMode.NONE) {
            Log.d("SplashActivity", "Startup update ignorée: une mise à jour est déjà en cours.");
            updateInProgress.set(false);
            return;
        }

        // The executor may already have been shut down, so it is recreated before use.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        
        // Lancer la mise à jour automatique
        executor.execute(new k_2(this, activePlaylistId, prefs, 9));
    }

    /**
     * Ouvre l'introduction de l'application.
     */
    public final void openIntro(boolean playlistLoaded) {
        Intent intro = new Intent(this, AppIntroActivity.class);
        // The connection state is read fresh, which also refreshes the shared flag;
        // skip_welcome_slide carries playlistLoaded.
        intro.putExtra("networkConnected", isNetworkConnected());
        intro.putExtra("skip_welcome_slide", playlistLoaded);
        SplashLaunchTask runnable = new SplashLaunchTask(this, intro, 1);
        Runnable delayed = new UiActionRunnable(this, runnable, 10);
        // The launch is wrapped and handed to MultiActionRunnable with the current startup mode, on the UI thread
        // because callers may run on background threads.
        runOnUiThread(new MultiActionRunnable(this, startupMode, delayed, 21));
    }

    /**
     * Route vers l'écran d'accueil ou affiche la recommandation Android TV
     */
    public final void routeToStartScreen(boolean playlistLoaded) {
        // The recommendation flag is kept in app_prefs, a separate file from the IPTVPrefs used
        // for routing.
        SharedPreferences appPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        boolean tvRecommendationShown = appPrefs.getBoolean("tv_recommendation_shown", false);

        // Vérifier s'il faut lancer une mise à jour au démarrage
        checkStartupUpdate();

        // Vérifier si l'appareil n'est pas une Android TV et si la recommandation n'a pas encore été affichée
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The device counts as a TV if its UI mode is television or it declares the leanback
        // feature; either one skips the dialog.
        boolean isAndroidTV = (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) ||
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        // This branch does not start routing; the dialog cannot be cancelled, so the only way out
        // is the OK button's listener.
        if (!isAndroidTV && !tvRecommendationShown) {
            // Afficher le dialogue de recommandation Android TV
            Dialog recommendationDialog = new Dialog(this);
            recommendationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            recommendationDialog.setContentView(R.layout.dialog_android_tv_recommendation);
            recommendationDialog.setCancelable(false);

            // Personnaliser la fenêtre
            Window window = recommendationDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Utiliser UiModeManager pour une détection plus fiable
                UiModeManager uiModeManagerFinal = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                boolean isTvMode = uiModeManagerFinal != null &&
                        uiModeManagerFinal.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
                boolean hasLeanback = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

                // Only non-TV screens get a fixed width of 90 percent of the display, for example
                // 972 px on a screen 1080 px wide; otherwise the layout keeps its own size.
                if (!isTvMode && !hasLeanback) {
                    // Rendre la fenêtre plus centrée pour l'écran tactile
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }

            // Gérer le clic sur le bouton OK
            Button btnOk = recommendationDialog.findViewById(R.id.btnDialogOk);
            btnOk.setOnClickListener(new ActionClickListener(this, recommendationDialog, 19));

            recommendationDialog.show();
        } else {
            // Continuer avec la navigation normale
            routeToStartScreenActual(playlistLoaded);
        }
    }

    private void routeToStartScreenActual(boolean playlistLoaded) {
        SharedPreferences appPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        String startupScreen = appPrefs.getString("startup_screen", "last");
        String lastScreen = appPrefs.getString("last_screen", "films");
        // A startup_screen of last, in any case, defers to last_screen: last with last_screen
        // series gives series, while films stays films. The defaults are last and films.
        String effectiveTarget = "last".equalsIgnoreCase(startupScreen) ? lastScreen : startupScreen;

        JsonFieldUtils.appendAndLog(StringUtils.concat("Startup routing: startup_screen=", startupScreen,
                ", last_screen=", lastScreen, ", effective="), effectiveTarget, "SplashActivity");

        SessionManager sm = sessionManager;
        long activeUserId = (sm == null ? SessionManager.getInstance(getApplicationContext()) : sm).getActiveUserId();

        // When the resolver requires profile selection for the active user, that takes precedence
        // over the saved target.
        boolean profilesRequired = ActiveUserResolver.getInstance(getApplicationContext())
                .requiresProfileSelection(activeUserId);

        // The live EPG target builds no intent here: its work goes to the single-thread executor,
        // recreated if shut down or terminated, and the method returns.
        if (!profilesRequired && "live_player_epg".equalsIgnoreCase(effectiveTarget)) {
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(new g_2(9, this, playlistLoaded));
            return;
        }

        // Profiles win when they are required or explicitly chosen; every other target goes
        // through resolveDestination.
        Intent nextActivity = profilesRequired || "profiles".equalsIgnoreCase(effectiveTarget)
                ? new Intent(this, ProfileSelectionActivity.class)
                : resolveDestination(startupScreen, lastScreen, effectiveTarget);

        routeToStartScreenActual1(playlistLoaded, nextActivity);
    }

    private void routeToStartScreenActual1(boolean playlistLoaded, Intent nextActivity) {
        // focusTarget is always films whatever the target, and fastPath mirrors playlistLoaded.
        nextActivity.putExtra("networkConnected", isNetworkConnected());
        nextActivity.putExtra("focusTarget", "films");
        nextActivity.putExtra("fastPath", playlistLoaded);
        // After this call startupMode equals the mode passed to MultiActionRunnable below: 2 when
        // a playlist is loaded, 1 otherwise.
        setStartupMode(playlistLoaded ? 2 : 1);

        if (playlistLoaded) {
            // Only the fast path posts this extra step, 2000 ms later, on a new main-looper
            // handler rather than mainHandler.
            new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(this, 4), NAV_DELAY_MS);
        }

        SplashLaunchTask runnable = new SplashLaunchTask(this, nextActivity, 0);
        Runnable delayed = new UiActionRunnable(this, runnable, 10);
        runOnUiThread(new MultiActionRunnable(this, playlistLoaded ? 2 : 1, delayed, 21));
    }

    /**
     * epg opens MainActivity2 and every other target opens FilmsActivity. The saved type and group
     * come from WaveIPTVPrefs and are chosen by startupScreen, not effectiveTarget; each
     * type-specific group falls back to lastGroup. Example: startup last with lastContentType
     * series and no lastGroup_series gives type series and the group from lastGroup.
     */
    private Intent resolveDestination(String startupScreen, String lastScreen, String effectiveTarget) {
        if ("epg".equalsIgnoreCase(effectiveTarget)) {
            Intent intent = new Intent(this, MainActivity2.class);
            intent.putExtra("navigateTo", "epg");
            intent.putExtra("fromSplash", true);
            return intent;
        }
        Intent intent = new Intent(this, FilmsActivity.class);
        boolean openMyWave = "mywave".equalsIgnoreCase(effectiveTarget);
        String type = null;
        String group = null;
        // For last and mywave the type is whatever was saved; when it is null, neither type nor
        // group is added, and a saved type other than films or series reads only lastGroup.
        if ("last".equalsIgnoreCase(startupScreen) || "mywave".equalsIgnoreCase(startupScreen)) {
            SharedPreferences legacy = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            type = legacy.getString("lastContentType", null);
            if (type != null) {
                if ("films".equalsIgnoreCase(type)) {
                    group = legacy.getString("lastGroup_films", null);
                } else if ("series".equalsIgnoreCase(type)) {
                    group = legacy.getString("lastGroup_series", null);
                }
                if (group == null) {
                    group = legacy.getString("lastGroup", null);
                }
            }
        } else if ("series".equalsIgnoreCase(startupScreen)) {
            SharedPreferences legacy = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            group = legacy.getString("lastGroup_series", null);
            if (group == null) {
                group = legacy.getString("lastGroup", null);
            }
            type = "series";
        } else {
            // Any other startup value, including films, uses the films group and type.
            SharedPreferences legacy = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            group = legacy.getString("lastGroup_films", null);
            if (group == null) {
                group = legacy.getString("lastGroup", null);
            }
            type = "films";
        }
        if (type != null) {
            intent.putExtra("initialContentType", type);
        }
        if (group != null) {
            intent.putExtra("initialGroup", group);
        }
        // openMyWave follows effectiveTarget, so startup last with last_screen mywave sets it as
        // well.
        if (openMyWave) {
            intent.putExtra("openMyWave", true);
        }
        Log.d("SplashActivity", StringUtils.concat("Startup routing -> FilmsActivity: type=", type,
                ", group=", group, ", startup=").append(startupScreen).append(", last_screen=")
                .append(lastScreen).toString());
        return intent;
    }

    /**
     * Permet de forcer le mode de lancement pour adapter le rendu.
     */
    public final void setStartupMode(int mode) {
        // A mode of 0 is ignored and an unchanged value is a no-op; any other value is stored as
        // it is.
        if (mode == 0 || this.startupMode == mode) {
            return;
        }
        this.startupMode = mode;
    }

    /**
     * Checks run in order: abort, done, finishing, network, MAC, already started. It returns false
     * when aborted, offline or without a MAC, and true when already done, finishing, already
     * started or just launched, so an abort takes precedence over completion.
     */
    public final boolean startRemoteActivation(String trigger, SplashStepRunnable onValidated, boolean persistResult) {
        if (bootstrapAborted.get()) {
            return false;
        }
        if (bootstrapDone.get()) {
            return true;
        }
        if (isFinishing()) {
            return true;
        }
        if (!isNetworkConnected()) {
            return false;
        }
        String macAddress = AppUtils.resolveDeviceMac(getApplicationContext());
        macAddress = AppUtils.normalizeMacAddress(macAddress);
        if (TextUtils.isEmpty(macAddress)) {
            Log.w("SplashActivity", "Remote activation bootstrap skipped: MAC unavailable");
            return false;
        }
        // The started flag is taken only after the network and MAC checks, so a call that failed
        // on either leaves it free for a later attempt.
        if (!bootstrapStarted.compareAndSet(false, true)) {
            return true;
        }

        String maskedMac = macAddress;
        // Only a value of at least 17 characters is logged in part: the first five characters and
        // characters 15 to 16 are kept and the middle is starred, so the usual colon form keeps
        // its first two octets and its last one; shorter values are logged as unknown.
        if (!TextUtils.isEmpty(maskedMac) && maskedMac.length() >= 17) {
            maskedMac = maskedMac.substring(0, 5) + ":**:**:**:" + maskedMac.substring(15, 17);
        } else {
            maskedMac = "unknown";
        }
        JsonFieldUtils.appendAndLog(new StringBuilder("Remote activation bootstrap polling started for MAC="),
                maskedMac, "SplashActivity");

        if (activationClient == null) {
            activationClient = new RemoteApi(getApplicationContext());
        }

        // The unmasked MAC goes to the remote call on RemoteApi.executor; because the listeners
        // are added without an executor, the Tasks API calls success and failure on the main
        // thread.
        Tasks.call(RemoteApi.executor, new RemoteCall(activationClient, macAddress))
                .addOnSuccessListener(new androidx.media3.exoplayer.analytics.RemoteActivationListener(this, onValidated, trigger, macAddress, persistResult))
                .addOnFailureListener(new ActivationFailureListener(this, onValidated, trigger));
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Marquer le début pour garantir un délai minimal entre les étapes du splash
        startTimeMillis = SystemClock.elapsedRealtime();
        // New executors are created on each onCreate; later methods recreate the single-thread
        // executor if it has been shut down.
        executor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Afficher le logo local
        ImageView logoView = findViewById(R.id.ivLogo);
        if (logoView != null) {
            logoView.setImageResource(R.drawable.splash);
        }

        // Afficher la version de l'application
        TextView versionView = findViewById(R.id.tvAppVersion);
        if (versionView != null) {
            versionView.setText(getString(R.string.splash_app_version_label, "2.0.2"));
        }

        // Récupérer les vues et préparer les paramètres d'animation adaptés au mode de démarrage

        final View logoContainer = findViewById(R.id.logoContainer);
        final ImageView splashLogo = findViewById(R.id.ivLogo);
        final View logoGlow = findViewById(R.id.logoGlow);
        final View logoHalo = findViewById(R.id.haloRing);
        final View logoRay = findViewById(R.id.lightSweep);
        final View splashBackdrop = findViewById(R.id.splashBackdrop);
        final TextView loadingMessage = findViewById(R.id.tvLoadingMessage);

        // Annuler les animations en cours avant d'en lancer de nouvelles
        cancelAnimators();

        // The whole animation is set up only when the logo view exists; without it no animator
        // starts, but the next startup step is still posted.
        if (splashLogo != null) {
            // Paramètres d'animation adaptés au mode
            final float logoMotionRangePx = dpToPx(startupMode == 1 ? 9f : 4f);
            final float logoScaleAmp = startupMode == 1 ? 0.045f : 0.02f;
            final float glowAlphaBase = startupMode == 1 ? 0.2f : 0.16f;
            final float glowAlphaRange = startupMode == 1 ? 0.30f : 0.22f;
            final float glowScaleAmp = startupMode == 1 ? 0.12f : 0.08f; // Pulsation du diamètre
            final float haloScaleAmp = startupMode == 1 ? 0.14f : 0.07f;
            final float haloBaseAlpha = startupMode == 1 ? 0.22f : 0.18f;
            final float haloAlphaRange = startupMode == 1 ? 0.42f : 0.30f;
            final float sweepScaleAmp = startupMode == 1 ? 0.06f : 0.04f;
            final float sweepRotate = startupMode == 1 ? 10f : 7f;
            final float sweepAlphaBase = startupMode == 1 ? 0.24f : 0.18f;
            final float sweepAlphaRange = startupMode == 1 ? 0.22f : 0.18f;
            final float textAlphaBase = startupMode == 1 ? 0.32f : 0.28f;
            final float textAlphaRange = startupMode == 1 ? 0.54f : 0.40f;
            final float textMotionRangePx = dpToPx(startupMode == 1 ? 4.5f : 2.0f);

            // Initialisation uniforme des vues
            pulseLogo(splashLogo, INITIAL_STATE, logoMotionRangePx, logoScaleAmp);
            // Each view starts at phase 0, so the first frame matches the animator's first value.
            if (logoGlow != null)
                pulseAlpha(logoGlow, INITIAL_STATE, glowAlphaBase, glowAlphaRange, glowScaleAmp);
            if (logoHalo != null)
                pulseRotation(logoHalo, INITIAL_STATE, haloScaleAmp, haloBaseAlpha, haloAlphaRange);
            // The sweep's own half size is used when it has been measured or when there is no
            // container; otherwise half the container's size. In onCreate neither is laid out yet,
            // so the 160 dp fallback usually applies, for example 320 px at density 2.0.
            if (logoRay != null) {
                // Définir le pivot du rayon pour qu'il tourne autour du centre du conteneur
                float pivotX = (logoRay.getWidth() > 0 || logoContainer == null)
                    ? (logoRay.getWidth() / 2f)
                    : (logoContainer.getWidth() / 2f);
                float pivotY = (logoRay.getHeight() > 0 || logoContainer == null)
                    ? (logoRay.getHeight() / 2f)
                    : (logoContainer.getHeight() / 2f);
                if (pivotX <= 0f) pivotX = dpToPx(160f); // fallback raisonnable
                if (pivotY <= 0f) pivotY = dpToPx(160f);
                logoRay.setPivotX(pivotX);
                logoRay.setPivotY(pivotY);

                // Mettre à jour le pivot si la mise en page change (taille non connue au début)
                logoRay.addOnLayoutChangeListener(new PivotLayoutListener());

                pulseScale(logoRay, INITIAL_STATE, sweepScaleAmp, sweepRotate, sweepAlphaBase, sweepAlphaRange);
            }
            fadeText(loadingMessage, INITIAL_STATE, textAlphaBase, textAlphaRange, textMotionRangePx);
            fadeView(splashBackdrop, INITIAL_STATE);

            // Animation périodique en boucle
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            // Every helper completes one sine cycle per 5400 ms run; linear interpolation keeps
            // the phase even, and since each wave returns to its starting value at t = 1, the
            // infinite restarts show no jump.
            animator.setDuration(5400);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new SplashAnimationListener(this, splashLogo, logoMotionRangePx, logoScaleAmp, logoGlow, glowAlphaBase, glowAlphaRange, glowScaleAmp, logoHalo, haloScaleAmp, haloBaseAlpha, haloAlphaRange, logoRay, sweepScaleAmp, sweepRotate, sweepAlphaBase, sweepAlphaRange, loadingMessage, textAlphaBase, textAlphaRange, textMotionRangePx, splashBackdrop));
            // Registered so that cancelAnimators stops it on destroy or on the next onCreate.
            animators.add(animator);
            animator.start();
        }

        // Démarrer l'étape suivante immédiatement après avoir posé l'animation
        new Handler(Looper.getMainLooper()).post(new SplashStepRunnable(this, 3));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only a pendingTask posted through mainHandler is removed here; runnables posted on other
        // Handler instances are unaffected.
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        cancelAnimators();

        // Nettoyer les ressources pour éviter les fuites
        if (resourceHolder != null) {
            resourceHolder.clear();
        }
        if (pendingKeys != null) {
            pendingKeys.clear();
        }

        // Posted on a new main-looper handler, outside the removal above, so it runs 3000 ms after
        // the activity is destroyed.
        new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(this, 0), 3000L);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Vider les ressources si l'activité devient invisible
        if (resourceHolder != null) {
            // onStop empties only resourceHolder; pendingKeys and the running animator are left
            // until onDestroy.
            resourceHolder.clear();
        }
    }
}
