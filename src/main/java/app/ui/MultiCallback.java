/*
 * Acts as the callback for several screens, and the method called fixes what first and second are
 * cast to. PIN answers unlock a profile or set the settings lock, a selection opens an options
 * popup, a switch change is saved under the key in second, loaded playlists get their saved
 * auto-update schedules cached before the picker opens, and a successful profile sync stamps its
 * time.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import app.auth.SubscriptionManager;
import app.callback.ConfirmCallback;
import app.support2.BooleanCallback;
import app.sync.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One class serving several callback interfaces. The meaning of first and second depends on which
 * method is called and on mode. The event-store kinds (datatransport's SQLite event store: event
 * loading with metadata, deletes, dropped-event marks) were library code with no project caller
 * and are not kept.
 */
public final class MultiCallback implements ResultCallback3, SelectionCallback, BooleanCallback, OnSuccessListener, ConfirmCallback {
    /**
     * Only onConfirm reads mode (3, or any other value); the other methods always cast first and
     * second the same way.
     */
    public final int mode;
    public final Object first;
    public final Object second;

    public MultiCallback(Object a1, Object a2, int mode) {
        this.mode = mode;
        this.first = a1;
        this.second = a2;
    }

    @Override
    public void onConfirm(boolean z) {
        switch (this.mode) {
            case 3:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.first;
                UserEntity userEntity = (UserEntity) this.second;
                // Yes marks the profile unlocked and restores focus; no calls ensureProfilePin
                // again with false and two follow-up tasks.
                if (z) {
                    preferencesFragment.profileManager.setUnlocked(userEntity.getUserId(), true);
                    preferencesFragment.restoreFocusAfterRefresh();
                    break;
                } else {
                    preferencesFragment.ensureProfilePin(false, new UiTask(preferencesFragment, userEntity, 27), new PreferencesTask(preferencesFragment, 4));
                    break;
                }
            default:
                PreferencesFragment preferencesFragment2 = (PreferencesFragment) this.first;
                // On a detached fragment the answer is ignored.
                if (preferencesFragment2.isAdded()) {
                    SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                    if (z) {
                        // Yes turns the settings PIN lock on; no asks for a PIN again with two
                        // preference savers (kinds 0 and 1).
                        preferencesFragment2.setSettingsPinLock(sharedPreferences, true);
                        break;
                    } else {
                        preferencesFragment2.ensureProfilePin(false, new PreferenceSaver(preferencesFragment2, sharedPreferences, 0), new PreferenceSaver(preferencesFragment2, sharedPreferences, 1));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onSelected(Object item) {
        MyWaveFragment myWaveFragment = (MyWaveFragment) this.first;
        View view = (View) this.second;
        myWaveFragment.showOptionsPopup(view, item);
    }

    @Override
    public void onValueChanged(boolean isChecked) {
        MyWaveSettingsFragment myWaveSettingsFragment = (MyWaveSettingsFragment) this.first;
        String str = (String) this.second;
        // apply updates the in-memory prefs at once and writes to disk later, so refreshData
        // already reads the new value.
        myWaveSettingsFragment.prefs.edit().putBoolean(str, isChecked).apply();
        myWaveSettingsFragment.refreshData();
    }

    /** Mode 2: the playlists loaded for the auto-update picker. */
    @Override
    public void onResult(Object result) {
        applyAutoUpdateSettings((List) result);
    }

    public void applyAutoUpdateSettings(List list) {
        PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) this.first;
        Context context = playlistSettingsFragment.getContext();
        CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.second;
        // Without a context, nothing is cached and the picker is still opened, with an empty list.
        if (context == null) {
            if (callbackDispatcher != null) {
                callbackDispatcher.showPlaylistPicker(Collections.emptyList());
                return;
            }
            return;
        }
        String str = "auto_update_multi_";
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", 0);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            PlaylistEntity playlistEntity = (PlaylistEntity) it.next();
            long playlistId = playlistEntity.getPlaylistId();
            HashMap hashMap = playlistSettingsFragment.valueCache;
            // Cached settings for a playlist id are reused; a missing entry starts at 04:00 and
            // enabled.
            AutoUpdateSettings settings = (AutoUpdateSettings) hashMap.get(Long.valueOf(playlistId));
            if (settings == null) {
                settings = new AutoUpdateSettings();
                settings.hour = 4;
                settings.minute = 0;
                settings.enabled = true;
            }
            playlistEntity.getName();
            // Saved preferences override the cached or default values, and each key falls back to
            // the current value when absent. For playlist 12 the enabled key is
            // auto_update_multi_enabled_12; the hour and minute keys come from
            // StringUtils.buildKey.
            settings.enabled = sharedPreferences.getBoolean(str + "enabled_" + playlistId, settings.enabled);
            settings.hour = sharedPreferences.getInt(StringUtils.buildKey(playlistId, str + "hour_"), settings.hour);
            settings.minute = sharedPreferences.getInt(StringUtils.buildKey(playlistId, str + "minute_"), settings.minute);
            // Stored back, so a new entry created with defaults is cached too.
            hashMap.put(Long.valueOf(playlistId), settings);
        }
        if (callbackDispatcher != null) {
            callbackDispatcher.showPlaylistPicker(list);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        HttpsCallableResult httpsCallableResult = (HttpsCallableResult) obj;
        ((SubscriptionManager) this.first).prefs.edit().putLong("profileLastSync", System.currentTimeMillis()).apply();
        // second is only a label for this log line; the sync time written above is wall-clock
        // milliseconds.
        Log.d("SubscriptionManager", "syncUserProfile success (" + ((String) this.second) + ")");
    }
}
