/*
 * One Function whose caseId picks among many small behaviours: creating a fresh empty collection,
 * reading a field from the argument, logging a Throwable and returning null, starting an async
 * session task, checking a login JSON response, or coercing a value to a JSONArray. caseId is
 * fixed at construction, so an instance does the same thing on every apply. Cases that read fields
 * cast o directly, so a wrong type throws ClassCastException and a null argument throws
 * NullPointerException.
 */
package app.lookup;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import app.auth.AsyncTask2;
import app.auth.SessionManager;
import app.ui.AssignmentGroupState;
import app.ui.FavoriteItem;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ErrorMapper implements Function {
    /**
     * Chooses the branch in apply. Values outside 0 to 28, including negatives, reach the default
     * branch.
     */
    public final int caseId;

    public ErrorMapper(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object apply(Object o) {
        // Only case 10 uses this, as the replacement for a null title.
        String empty = "";
        switch (caseId) {
            case 0:
                // The argument is ignored, and each call builds a new list, so no two results
                // share one instance.
                return new ArrayList<>();
            case 1:
                return new ArrayList<>();
            case 2:
                return ((Holder) o).value;
            case 3:
                // Lower-casing with Locale.ROOT keeps the result independent of the device locale,
                // for example under Turkish dotted and dotless i rules. A null name throws here.
                return ((ChannelHistoryAdapter) o).name.toLowerCase(Locale.ROOT);
            case 4:
                return ((DeviceRecord) o).title;
            case 5:
                return new ArrayList<>();
            case 6:
                return new ArrayList<>();
            case 7:
                return ((FavoriteItem) o).channel.groupName;
            case 8:
                return ((EPGEntity) o).description;
            case 9:
                return ((FavoriteItem) o).channel.groupName;
            case 10:
                String name = ((AssignmentGroupState) o).item.title;
                // A null title becomes "", so this case never returns null for a valid argument.
                return name != null ? name : empty;
            case 11: {
                Throwable error = (Throwable) o;
                int zero = FilmDetailsActivity.DEFAULT_ZERO;
                // The error-handling cases log the Throwable at warning level and return null in
                // place of a value.
                Log.w("FilmDetailsActivity", "startMetadataFetch: erreur API lors de la r\u00e9cup\u00e9ration des d\u00e9tails film", error);
                return null;
            }
            case 12:
                return ((GroupEntity) o).getOriginalName();
            case 13: {
                Throwable error = (Throwable) o;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                Log.w("FilmsActivity", "ensureFilmDetails: API error", error);
                return null;
            }
            case 14: {
                Throwable error = (Throwable) o;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                Log.w("FilmsActivity", "ensureSerieDetails: API error", error);
                return null;
            }
            case 15: {
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                return new ArrayList<>();
            }
            case 16: {
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                return new ArrayList<>();
            }
            case 17:
                return new ArrayList<>();
            case 18:
                SessionManager manager = (SessionManager) o;
                // Starts AsyncTask2 on the manager's own executor and returns the
                // CompletableFuture right away, without waiting for it.
                return CompletableFuture.supplyAsync(new AsyncTask2(manager, 0), manager.executor);
            case 19:
                Log.e("FilmsHistoryAdapter", "Erreur lors de l'appel API pour le film", (Throwable) o);
                return null;
            case 20:
                Log.e("FilmsHistoryAdapter", "Erreur lors de l'appel API pour la s\u00e9rie", (Throwable) o);
                return null;
            case 21:
                // Accepts an active account or a server-only response; other statuses become error codes
                if (o instanceof JSONObject) {
                    JSONObject object = (JSONObject) o;
                    // When user_info is present but not a JSON object, optJSONObject yields null.
                    // Execution then skips server_info and ends in AUTHENTICATION_FAILED.
                    if (object.has("user_info") && !object.isNull("user_info")) {
                        JSONObject userInfo = object.optJSONObject("user_info");
                        if (userInfo != null) {
                            String status = userInfo.optString("status", "");
                            // A response is rejected only when the status is non-empty, is not
                            // "active" in any case, and there is no username key. For example,
                            // "Expired" throws EXPIRED_ACCOUNT, "Banned" throws DISABLED_ACCOUNT,
                            // and "Pending" throws INVALID_CREDENTIALS. Any status passes when a
                            // username is present.
                            if (!"Active".equalsIgnoreCase(status) && !"active".equalsIgnoreCase(status) && !status.isEmpty()
                                    && !userInfo.has("username")) {
                                if ("Expired".equalsIgnoreCase(status)) {
                                    throw new RuntimeException("EXPIRED_ACCOUNT");
                                }
                                if (!"Disabled".equalsIgnoreCase(status) && !"Banned".equalsIgnoreCase(status)) {
                                    throw new RuntimeException("INVALID_CREDENTIALS");
                                }
                                throw new RuntimeException("DISABLED_ACCOUNT");
                            }
                            return object;
                        }
                    } else if (object.has("server_info") && !object.isNull("server_info")) {
                        return object;
                    }
                }
                // This is also reached for any argument that is not a JSONObject, including null.
                throw new RuntimeException("AUTHENTICATION_FAILED");
            case 22:
                // Anything that is not a JSONArray, null included, becomes a new empty array.
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 23:
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 24:
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 25:
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 26:
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 27:
                return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
            case 28:
                // Returns a thread-safe Set backed by a ConcurrentHashMap. The default branch
                // returns the map itself.
                return Collections.newSetFromMap(new ConcurrentHashMap<>());
            default:
                return new ConcurrentHashMap<>();
        }
    }
}
