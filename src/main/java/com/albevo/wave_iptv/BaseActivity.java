package com.albevo.wave_iptv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.ChannelSource;

import app.tasks.TaskRunnable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.auth.SubscriptionManager;

import app.util.FontApplier;
import app.util.AppUtils;
import app.util.ScoredSerie;

import app.perf.PerfMarkReceiver;
import app.perf.TraceMarkers;

/**
 * Base for the app's activities. It applies the saved language, records the last user interaction,
 * counts started activities, and sends the user back to Splash after more than an hour in the
 * background.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final int defaultFlags = 0;

    // ── Changement de langue à la volée via attachBaseContext ─────────────
    @Override
    protected final void attachBaseContext(Context base) {
        String lang = getAppLanguage(base);
        if (!lang.equals("sys_def")) {
            Locale locale;

            locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(locale);

            // Layout direction is always taken from English, so even "ar" lays out left to right.
            config.setLayoutDirection(Locale.ENGLISH);

            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    // Préférences "IPTVPrefs" mises en cache
    private SharedPreferences iptvPrefs;

    // Listener des changements de SharedPreferences
    private ChannelSource prefsListener;

    /**
     * Order: the saved selected_language, then the system language if it is in the list, then
     * "en". The result is never empty.
     */
    private static String getAppLanguage(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        String lang = prefs.getString("selected_language", "");
        if (!lang.isEmpty()) {
            return lang;
        }
        // Aucune langue spécifique enregistrée : tenter d'utiliser la langue système
        String sysLang = Locale.getDefault().getLanguage();
        if (sysLang.equals("fr") || sysLang.equals("en") || sysLang.equals("es")
                || sysLang.equals("it") || sysLang.equals("pt") || sysLang.equals("de")
                || sysLang.equals("pl") || sysLang.equals("tr") || sysLang.equals("nl")
                || sysLang.equals("ar") || sysLang.equals("hr") || sysLang.equals("el")
                || sysLang.equals("fi")) {
            return sysLang;
        }
        // Fallback par défaut si la locale système n'est pas supportée
        return "en";
    }

    // ── Cycle de vie ──────────────────────────────────────────────────────

    /**
     * Enregistre l'heure de la dernière interaction clavier et
     * marque les touches surveillées.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the interaction time.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            ScoredSerie.lastInteraction.set(SystemClock.elapsedRealtime());
        }

        if (TraceMarkers.enabled && TraceMarkers.enabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                if (TraceMarkers.watchedKeys.contains(keyCode)) {
                    String keyName = KeyEvent.keyCodeToString(keyCode);
                    // keyCodeToString retourne KEYCODE_MIC, KEYCODE_PROG_RED, etc.
                    String simpleName = "KEY_" + keyName;
                    // On force une chaîne sûre
                    String finalLabel = "MANUAL_ACTION";
                    if (simpleName != null) {
                        String trimmed = simpleName.trim();
                        if (!trimmed.isEmpty()) {
                            finalLabel = trimmed;
                        }
                    }
                    final String action = finalLabel;
                    // The marker task is posted, so it runs after this key dispatch returns.
                    TraceMarkers.handler.post(new TaskRunnable(action, 16));
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Enregistre l'heure de la dernière interaction tactile (ACTION_DOWN).
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ScoredSerie.lastInteraction.set(SystemClock.elapsedRealtime());
        }
        return super.dispatchTouchEvent(event);
    }

    // ── Support du changement de langue en temps réel ─────────────────────

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLocale();
    }

    // ── Cycle de vie ──────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        // This return only leaves this method. A subclass's onCreate still runs after
        // super.onCreate and can check isFinishing().
        if (redirectIfLongBackground()) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Splash is recognised by its class name string, so renaming or moving SplashActivity
        // silently breaks this check and the others like it.
        if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            try {
                // Refresh failures are ignored so onResume never throws.
                SubscriptionManager.getInstance(getApplicationContext()).refresh();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Incrémente le compteur d'activités démarrées
        ScoredSerie.startedActivities.incrementAndGet();

        // Vérifier si l'app a été en arrière-plan trop longtemps
        if (redirectIfLongBackground()) {
            return;
        }

        // ── Préférences ───────────────────────────────────────────────────
        if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            if (prefsListener == null) {
                prefsListener = new ChannelSource(this, 0);
            }
            if (iptvPrefs == null) {
                iptvPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            }
            // Registered in onStart and unregistered in onStop, so the listener is active only
            // while the activity is started.
            iptvPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }

        // Applique la police puis le hook des sous-classes
        applyWindowInsets();
        onAfterStart();

        // ── Receiver de marquage perf ─────────────────────────────────────
        if (TraceMarkers.enabled && !perfReceiverRegistered) {
            if (perfReceiver == null) {
                perfReceiver = new PerfMarkReceiver();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 added the export flag for runtime receivers. RECEIVER_NOT_EXPORTED
                // limits delivery to this app.
                registerReceiver(perfReceiver, new IntentFilter("com.albevo.wave_iptv.PERF_MARK"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(perfReceiver, new IntentFilter("com.albevo.wave_iptv.PERF_MARK"));
            }
            // Prevents double registration. onStop clears it.
            perfReceiverRegistered = true;
        }
    }

    /**
     * Appelé dans onStart() ; à redéfinir par les sous-classes.
     */
    protected void onAfterStart() {
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Décrémente le compteur d'activités démarrées
        AtomicInteger counter = ScoredSerie.startedActivities;
        // Decrements but never below zero. The compare-and-set retries if another thread changed
        // the value.
        int current;
        do {
            current = counter.get();
        } while (current > 0 && !counter.compareAndSet(current, current - 1));

        // ── Déconnexion des préférences ───────────────────────────────────
        if (iptvPrefs != null && prefsListener != null) {
            iptvPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        // ── Déconnexion du receiver perf-marquage ──────────────────────────
        if (perfReceiverRegistered && perfReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored. The flag is cleared either way.
                unregisterReceiver(perfReceiver);
            } catch (IllegalArgumentException ignored) {
            } finally {
                perfReceiverRegistered = false;
            }
        }

        // ── Enregistrer le temps de mise en arrière-plan si besoin ─────────
        if (!isAppInForeground()) {
            // Enregistrer le temps actuel UNIQUEMENT si l'application passe bien en arrière-plan
            getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE).edit()
                    .putLong("app_background_time", System.currentTimeMillis())
                    .apply();
        }
    }

    // ── Application de la locale ──────────────────────────────────────────

    private void applyLocale() {
        String lang = getAppLanguage(this);
        if (lang.equals("sys_def")) {
            return;
        }
        Locale locale;

        locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        config.setLayoutDirection(Locale.ENGLISH);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private @Nullable PerfMarkReceiver perfReceiver;
    private boolean perfReceiverRegistered;

    // ── Redirection vers Splash après 1h en arrière-plan ──

    /**
     * Vérifie si l'app a été en arrière-plan trop longtemps (> 1h).
     * Si c'est le cas, redirige vers SplashActivity pour re-validation.
     * @return true si la redirection a été faite (l'activité doit s'arrêter)
     */
    private boolean redirectIfLongBackground() {
        // Splash est exclue
        if (this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            return false;
        }

        SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        long bgTime;
        // A value stored as an int makes getLong throw ClassCastException, so it is read again as
        // an int. Any other failure counts as 0.
        try {
            bgTime = prefs.getLong("app_background_time", 0);
        } catch (ClassCastException ignore) {
            try {
                bgTime = prefs.getInt("app_background_time", (int) 0);
            } catch (Exception ignore2) {
                bgTime = 0;
            }
        }
        if (bgTime <= 0) {
            return false;
        }

        // Uses wall-clock time, so changing the device clock shifts the result. 3,600,000 ms is
        // one hour.
        long elapsed = System.currentTimeMillis() - bgTime;
        // Redirection UNIQUEMENT si > 1 heure en arrière-plan
        if (elapsed > 3_600_000L) {
            // Reset le timestamp AVANT de lancer Splash pour éviter boucle
            prefs.edit().putLong("app_background_time", 0).apply();

            // Redirection vers Splash — on ne déconnecte pas
            Intent splash = new Intent(this, SplashActivity.class);
            // CLEAR_TASK with NEW_TASK removes the whole back stack under Splash.
            splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(splash);
            finish();
            return true;
        }

        // Sinon on reset juste le timestamp
        prefs.edit().putLong("app_background_time", 0).apply();
        return false;
    }

    /**
     * Indique si un processus de l'app est au premier plan.
     */
    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // If the service or the process list is unavailable, the app is treated as foreground and
        // no background time is saved.
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo proc : processes) {
            if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && proc.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applique la police de l'interface à toute la vue décor.
     */
    private void applyWindowInsets() {
        // Any exception is swallowed so that onStart always completes.
        try {
            android.view.Window window = getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                return;
            }
            // Applique la police globale à l'interface utilisateur
            FontApplier.applyFontRecursive(AppUtils.getUiTextFont(this), decorView);
        } catch (Exception e) {
            // Capture isolée pour ne jamais casser onStart()
        }
    }
}
