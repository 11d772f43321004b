package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import app.core.ActivityHost;
import app.dao.SerieDaoImpl;
import app.event.LogEvent;
import app.eventstore.EventLogConfig;
import app.eventstore.EventLogStore;
import app.eventstore.EventMetadata;
import app.eventstore.EventRecord;
import app.eventstore.StoreFunction;
import app.metrics.DropReason;
import app.priority.EventPriority;
import app.scheduler.StoreHolder;
import app.support2.BooleanCallback;
import app.sync.GuardedTask;
import app.sync.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One class serving several callback interfaces. The meaning of first and second depends on which
 * method is called and on mode.
 */
public final class MultiCallback implements ResultCallback3, SelectionCallback, BooleanCallback, OnSuccessListener, ConfirmCallback, GuardedTask, StoreFunction {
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
            // Mode 3 unlocks the profile on true. On false, verifyProfilePins runs with the error
            // and follow-up actions.
            case 3:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.first;
                UserEntity userEntity = (UserEntity) this.second;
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
                // Does nothing once the fragment is detached.
                if (preferencesFragment2.isAdded()) {
                    SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                    if (z) {
                        preferencesFragment2.setProfilePinLock(sharedPreferences, true);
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
    public Object apply(Object obj2) {
        // Loads up to config.limit events: first those of the event's own priority, then topped up
        // from the other priorities, and then attaches their metadata.
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj2;
        EventLogStore eventLogStore = (EventLogStore) this.first;
        EventLogConfig eventLogConfig = eventLogStore.config;
        LogEvent logEvent = (LogEvent) this.second;
        ArrayList loadEvents = eventLogStore.loadEvents(sQLiteDatabase, logEvent, eventLogConfig.limit);
        // Fill the remaining limit with events of the other priorities.
        for (final EventPriority eventPriority : EventPriority.values()) {
            if (eventPriority != logEvent.priority) {
                int size = loadEvents.size();
                // Remaining capacity. For example, limit 100 with 70 already loaded asks the next
                // priority for at most 30, and the loop stops once nothing is left.
                final int limit = eventLogConfig.limit - size;
                if (limit <= 0) {
                    break;
                }
                ActivityHost activityHost = LogEvent.builder();
                activityHost.setSource(logEvent.source);
                Objects.requireNonNull(eventPriority, "Null priority");
                activityHost.priority = eventPriority;
                activityHost.data = logEvent.data;
                loadEvents.addAll(eventLogStore.loadEvents(sQLiteDatabase, activityHost.build(), limit));
            }
        }
        final HashMap hashMap = new HashMap();
        // Builds "event_id IN (3,7,9)" from the loaded ids. The ids are longs, so they are
        // appended directly.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < loadEvents.size(); i++) {
            sb.append(((EventRecord) loadEvents.get(i)).id);
            if (i < loadEvents.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long j = query.getLong(0);
                // Groups metadata rows into one set per event id.
                Set set = (Set) hashMap.get(Long.valueOf(j));
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(Long.valueOf(j), set);
                }
                set.add(new EventMetadata(query.getString(1), query.getString(2)));
            }
        } finally {
            query.close();
        }
        ListIterator listIterator = loadEvents.listIterator();
        while (listIterator.hasNext()) {
            EventRecord eventRecord = (EventRecord) listIterator.next();
            // Events without metadata rows stay as loaded. The others are replaced in place by a
            // rebuilt event carrying the metadata, with the same id and context.
            if (hashMap.containsKey(Long.valueOf(eventRecord.id))) {
                SerieDaoImpl builder = eventRecord.event.toBuilder();
                long j2 = eventRecord.id;
                for (EventMetadata metadata : (Set<EventMetadata>) hashMap.get(Long.valueOf(j2))) {
                    builder.putAutoMetadata(metadata.name, metadata.value);
                }
                listIterator.set(new EventRecord(j2, eventRecord.context, builder.buildEvent()));
            }
        }
        return loadEvents;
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
        myWaveSettingsFragment.prefs.edit().putBoolean(str, isChecked).apply();
        myWaveSettingsFragment.refreshData();
    }

    @Override
    public Object execute() {
        switch (this.mode) {
            case 8:
                EventLogStore eventLogStore = (EventLogStore) ((StoreHolder) this.first).store;
                Iterable iterable = (Iterable) this.second;
                // Skips the DELETE when the id collection is empty.
                if (iterable.iterator().hasNext()) {
                    eventLogStore.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + EventLogStore.buildIdList(iterable)).execute();
                }
                return null;
            default:
                StoreHolder storeHolder = (StoreHolder) this.first;
                // Each map entry is recorded as dropped: the value is passed as the int argument
                // and the key as the string.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    ((EventLogStore) storeHolder.eventStore).markDropped(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    /**
     * Loads auto-update settings for each playlist into valueCache, then passes the same list to
     * the dispatcher.
     */
    public void applyAutoUpdateSettings(List list) {
        PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) this.first;
        Context context = playlistSettingsFragment.getContext();
        CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.second;
        // After a detach the picker still receives a list, but an empty one.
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
            AutoUpdateSettings settings = (AutoUpdateSettings) hashMap.get(Long.valueOf(playlistId));
            // Defaults for a playlist with no cached entry are enabled at 04:00.
            if (settings == null) {
                settings = new AutoUpdateSettings();
                settings.hour = 4;
                settings.minute = 0;
                settings.enabled = true;
            }
            playlistEntity.getName();
            // Stored preferences override cached or default values. The enabled key is, for
            // example, "auto_update_multi_enabled_42" for playlist 42.
            settings.enabled = sharedPreferences.getBoolean(str + "enabled_" + playlistId, settings.enabled);
            settings.hour = sharedPreferences.getInt(StringUtils.buildKey(playlistId, str + "hour_"), settings.hour);
            settings.minute = sharedPreferences.getInt(StringUtils.buildKey(playlistId, str + "minute_"), settings.minute);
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
        Log.d("SubscriptionManager", "syncUserProfile success (" + ((String) this.second) + ")");
    }
}
