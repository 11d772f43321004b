/*
 * LiveData observer that clears the favorites manager's cache whenever the observed Long changes;
 * kind 0 logs the value as a user change and any other kind as a playlist change, both in French
 * at debug level, before invalidating.
 */
package app.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

public final class FavoritesCacheObserver implements Observer<Long> {
    
    public final int kind;
    public final FavoritesManager manager;

    public FavoritesCacheObserver(FavoritesManager manager, int variant) {
        this.kind = variant;
        this.manager = manager;
    }

    @Override
    public void onChanged(Long value) {
        switch (this.kind) {
            case 0:
                FavoritesManager mgr = this.manager;
                Long userId = value;
                String TAG = "FavoritesManager";
                StringBuilder sb = new StringBuilder();
                sb.append("[CACHE] Changement d'utilisateur d\u00e9tect\u00e9: ");
                sb.append(userId);
                Log.d(TAG, sb.append(" -> invalidation du cache").toString());
                // Runs for every delivered value, including null (logged as null) and the current
                // value LiveData hands over when the observer becomes active, so registration
                // alone can clear the cache.
                mgr.invalidateCache();
                break;
            default:
                FavoritesManager mgr3 = this.manager;
                Long playlistId = value;
                String TAG2 = "FavoritesManager";
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[CACHE] Changement de playlist d\u00e9tect\u00e9: ");
                sb2.append(playlistId);
                Log.d(TAG2, sb2.append(" -> invalidation du cache").toString());
                mgr3.invalidateCache();
                break;
        }
    }
}
