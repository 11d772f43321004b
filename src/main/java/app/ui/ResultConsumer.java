/*
 * Receives a (value, error) pair from an asynchronous call and handles it in one of two ways fixed
 * by the constructor. Kind 0 hands a LoadRequest result to a MyWaveFragment by posting a runnable
 * to its main handler. Kind 1 turns an authenticate response into the label shown for a playlist,
 * either its expiry date or its name. It also keeps the view model's expiration cache, failure
 * backoff and in-flight set in step.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import app.support2.LoadRequest;
import app.tmdb.ApiClient;
import app.data.PlaylistCacheEntry;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public final class ResultConsumer implements BiConsumer {
    /**
     * Only 0 and 1 are set; the switch sends everything but 0 down the view model path.
     */
    public final int kind;
    public final Object target;
    public final long playlistId;
    public final Object argument;
    public final Object extra;

    public ResultConsumer(MyWaveFragment fragment, long playlistId, LoadRequest request, ChoiceConsumer callback) {
        this.kind = 0;
        this.target = fragment;
        this.playlistId = playlistId;
        this.argument = request;
        this.extra = callback;
    }

    public ResultConsumer(PlaylistManagementViewModel viewModel, PlaylistCacheEntry entry, long playlistId, ApiClient apiClient) {
        this.kind = 1;
        this.target = viewModel;
        this.argument = entry;
        this.playlistId = playlistId;
        this.extra = apiClient;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object value, Object error) {
        long j;
        switch (this.kind) {
            case 0: {
                LoadRequest result = (LoadRequest) value;
                Throwable throwable = (Throwable) error;
                MyWaveFragment fragment = (MyWaveFragment) this.target;
                Handler handler = fragment.mainHandler;
                ChoiceConsumer fallback = (ChoiceConsumer) this.extra;
                long playlistId = this.playlistId;
                LoadRequest argument = (LoadRequest) this.argument;
                // The result, error, original request and callback all go to the runnable, so
                // handling happens on the handler's thread rather than the caller's.
                handler.post(new MyWaveResultRunnable(fragment, playlistId, throwable, result, argument, fallback));
                return;
            }
            default: {
                JSONObject jsonObject = (JSONObject) value;
                Throwable throwable = (Throwable) error;
                PlaylistManagementViewModel viewModel = (PlaylistManagementViewModel) this.target;
                PlaylistCacheEntry cacheEntry = (PlaylistCacheEntry) this.argument;
                boolean enabled = cacheEntry.enabled;
                ConcurrentHashMap cache = viewModel.expirationCache;
                ConcurrentHashMap failures = viewModel.failureBackoff;
                ApiClient apiClient = (ApiClient) this.extra;
                String name = cacheEntry.name;
                Set inFlight = viewModel.inFlightIds;
                j = this.playlistId;
                try {
                    if (throwable != null) {
                        Log.e("PlaylistMgmtVM", "Erreur appel API (authenticate) pour playlist ID: " + j, throwable);
                        // Do not retry this playlist for 10 minutes.
                        failures.put(j, System.currentTimeMillis() + 600000L);
                        // A failed call shows the last cached label if there is one, else the
                        // name.
                        String cachedText = (String) cache.get(j);
                        viewModel.publishState(cachedText == null ? name : cachedText, enabled, j);
                    } else if (jsonObject != null && jsonObject.has("user_info")) {
                        JSONObject userInfo = jsonObject.optJSONObject("user_info");
                        // A user_info without a non-null exp_date caches the plain name and clears
                        // any backoff.
                        if (userInfo == null || !userInfo.has("exp_date") || userInfo.isNull("exp_date")) {
                            cache.put(j, name);
                            failures.remove(Long.valueOf(j));
                            viewModel.publishState(name, enabled, j);
                        } else {
                            long expDate = userInfo.optLong("exp_date", 0L);
                            if (expDate > 0) {
                                // exp_date is in seconds; e.g. 1,000,000 becomes 1,000,000,000 ms.
                                // A huge value can wrap the multiplication, and a result at or
                                // below 0 shows N/A.
                                long timestampMs = expDate * 1000;
                                String formattedDate;
                                if (timestampMs <= 0) {
                                    formattedDate = "N/A";
                                } else {
                                    try {
                                        // Style 2 is DateFormat.MEDIUM, in the device locale.
                                        formattedDate = DateFormat.getDateInstance(2, Locale.getDefault()).format(new Date(timestampMs));
                                    } catch (Exception formatError) {
                                        formattedDate = "Validation Date Invalide";
                                    }
                                }
                                cache.put(j, formattedDate);
                                failures.remove(Long.valueOf(j));
                                viewModel.publishState(formattedDate, enabled, j);
                            } else {
                                cache.put(j, name);
                                failures.remove(Long.valueOf(j));
                                viewModel.publishState(name, enabled, j);
                            }
                        }
                    } else {
                        cache.put(j, name);
                        failures.remove(Long.valueOf(j));
                        viewModel.publishState(name, enabled, j);
                    }
                } catch (Exception parseError) {
                    // Any exception above, including a JSON read failure, backs off for the same
                    // 10 minutes (600000 ms) and keeps the cached label.
                    failures.put(j, System.currentTimeMillis() + 600000L);
                    String cachedText = (String) cache.get(j);
                    viewModel.publishState(cachedText != null ? cachedText : name, enabled, j);
                } finally {
                    apiClient.release();
                    inFlight.remove(j);
                }
            }
        }
    }
}
