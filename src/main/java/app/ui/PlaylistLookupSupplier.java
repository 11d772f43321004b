/*
 * Supplies a value looked up by playlist id, with the action choosing the kind of activity. Action
 * 0 expects a FilmsActivity. For an "id"-type playlist with full credentials, it returns the
 * ApiClient cached for that playlist id, creating one if needed, and returns null in every other
 * case. Any other action expects an M3ULoadingActivity and returns the PlaylistEntity straight
 * from that activity's database.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.tmdb.ApiClient;

import java.util.function.Supplier;


public final class PlaylistLookupSupplier implements Supplier {
    public final int action;

    public final BaseActivity activity;

    public final long playlistId;

    public PlaylistLookupSupplier(BaseActivity baseActivity, long l2, int n) {
        this.action = n;
        this.activity = baseActivity;
        this.playlistId = l2;
    }

    @Override
    public final Object get() {
        long id = this.playlistId;
        BaseActivity baseActivity = this.activity;
        switch (this.action) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                // This cast sits outside the try block, so passing a different activity with
                // action 0 throws ClassCastException to the caller.
                FilmsActivity filmsActivity = (FilmsActivity)baseActivity;
                ApiClient apiCredentials = null;
                try {
                    AppDatabase appDatabase = filmsActivity.database;
                    // If the activity has no database yet, the shared AppDatabase instance for the
                    // application context is used.
                    if (appDatabase == null) {
                        appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    }
                    if (appDatabase != null) {
                        PlaylistEntity playlist = appDatabase.getPlaylistDao().getById(id);
                        // A client is built only when the type is "id" and the server URL,
                        // username and password are all non-empty. A missing playlist, another
                        // type or an empty field returns null.
                        if (playlist != null && "id".equals(playlist.getType())) {
                            String serverUrl = playlist.getServerUrl();
                            String username = playlist.getUsername();
                            String password = playlist.getPassword();
                            if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username)
                                    && !TextUtils.isEmpty(password)) {
                                ApiClient created = new ApiClient(serverUrl, username, password);
                                // If a client was already stored for this id, that one is returned
                                // and the one just built is dropped, so callers share one client
                                // per playlist.
                                ApiClient existing = (ApiClient) filmsActivity.cacheMap.putIfAbsent(id, created);
                                apiCredentials = existing != null ? existing : created;
                            }
                        }
                    }
                }
                catch (Exception exception) {
                    Log.w("FilmsActivity", "resolveIdApiForItemAsync: API introuvable pour playlistId=" + id, exception);
                }
                return apiCredentials;
            }
            default: {
                // Nothing here is caught or null-checked: the activity's database must be set, and
                // an unknown id gives whatever getById returns.
                return ((M3ULoadingActivity)baseActivity).database.getPlaylistDao().getById(id);
            }
        }
    }


}
