/*
 * Singleton holding what the cloud-sync calls share: a region-bound Functions client and an
 * ISO-8601 formatter fixed to UTC. Its static helpers turn loosely typed response values into
 * ints, strings and maps, and CloudSyncContinuation uses them to parse responses.
 * attachAuthContext adds the stored access code and owner uid to an outgoing request map. mapError
 * reduces any exception to a SyncError.
 */
package app.lookup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.MyApplication;
import app.auth.SubscriptionManager;
import androidx.leanback.widget.SyncError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CloudSyncRepository {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed repository.
     */
    public static volatile CloudSyncRepository instance;
    /**
     * Matches only timestamps with milliseconds and a literal Z; a string without milliseconds
     * fails to parse and parseTimestamp returns 0.
     */
    public final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public final FirebaseFunctions functions;

    /**
     * The zone must be set to UTC because the quoted 'Z' is matched as text, not read as a zone;
     * otherwise times would be read in the device's zone.
     */
    public CloudSyncRepository() {functions = FirebaseFunctions.getInstance("europe-west1"); isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));}

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static CloudSyncRepository getInstance() {
        if (instance == null) {
            synchronized (CloudSyncRepository.class) {
                if (instance == null) {
                    instance = new CloudSyncRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Changes the given map in place. Each key is added only when its stored value is non-empty.
     * Any exception is logged and swallowed, so the request goes out without those keys. A null
     * manager leaves the map unchanged.
     */
    public static void attachAuthContext(HashMap<String, Object> data) {
        try {
            Context context = MyApplication.appContext();
            SubscriptionManager manager = SubscriptionManager.getInstance(context);
            if (manager == null) {
                return;
            }

            String presentedAccessCode = manager.getAccessCode();
            if (!TextUtils.isEmpty(presentedAccessCode)) {
                data.put("accessCode", presentedAccessCode);
            }

            String remoteOwnerUid = manager.prefs.getString("remotePremiumOwnerUid", null);
            if (!TextUtils.isEmpty(remoteOwnerUid)) {
                data.put("ownerUid", remoteOwnerUid);
            }
        } catch (Exception error) {
            Log.w("CloudSyncRepository", "Unable to attach auth context", error);
        }
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2. Strings are parsed as integers, so "42"
     * gives 42 but "4.5" gives 0. Null and unparsable values give 0.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException ignored) {
            }
        }

        return 0;
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static Map<?, ?> asMap(Object value) {
        return value instanceof Map<?, ?> ? (Map<?, ?>) value : null;
    }

    /**
     * Null, empty and unparsable values give 0, and parse failures are logged. A Number is
     * returned unchanged, with no unit conversion.
     */
    public final long parseTimestamp(Object value) {
        if (value == null) {
            return 0L;
        }

        if (value instanceof Number) {
            return ((Number) value).longValue();
        }

        String string = String.valueOf(value);
        if (TextUtils.isEmpty(string)) {
            return 0L;
        }

        try {
            Date date = isoFormat.parse(string);
            return date != null ? date.getTime() : 0L;
        } catch (ParseException error) {
            Log.w("CloudSyncRepository", "Unable to parse ISO timestamp: " + string, error);
            return 0L;
        }
    }

    /**
     * Null errors, unmatched Functions codes and other exception types all fall back to SyncError.unknown().
     */
    public static SyncError mapError(Exception error) {
        if (error != null) {
            Log.w("CloudSyncRepository", "mapError() from exception", error);
        }

        if (error == null) {
            return SyncError.unknown();
        }

        // Network failures from Firebase and from Play services (the ApiException branch below)
        // both map to SyncError(6).
        if (error instanceof FirebaseNetworkException) {
            String detail = error.getMessage();
            return new SyncError(6);
        }

        if (error instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException functionsException = (FirebaseFunctionsException) error;
            FirebaseFunctionsException.Code code = functionsException.getCode();
            String message = functionsException.getMessage();
            // A null message becomes "", so the contains checks below are simply false.
            // Lowercasing makes the checks case-insensitive.
            String lower = message != null ? message.toLowerCase(Locale.US) : "";
            switch (code) {
                case INVALID_ARGUMENT:
                    return new SyncError(1);
                case NOT_FOUND:
                    return new SyncError(1);
                case PERMISSION_DENIED:
                case UNAUTHENTICATED:
                    // Both denial codes are split only by whether the message mentions "premium".
                    return lower.contains("premium")
                            ? new SyncError(5)
                            : new SyncError(4);
                case RESOURCE_EXHAUSTED:
                    return new SyncError(3);
                case FAILED_PRECONDITION:
                    // "expired" is tested before "premium", so a message containing both maps to
                    // SyncError(2).
                    if (lower.contains("expired")) {
                        return new SyncError(2);
                    }
                    if (lower.contains("premium")) {
                        return new SyncError(5);
                    }
                    return SyncError.unknown();
                default:
                    return SyncError.unknown();
            }
        }

        if (error instanceof ApiException) {
            String detail = error.getMessage();
            return new SyncError(6);
        }

        String detail = error.getMessage();
        return SyncError.unknown();
    }
}
