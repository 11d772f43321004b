/*
 * Bundles several unrelated background jobs into one Callable: type picks the job, target is the
 * object it acts on and argument is its single input. call casts both to the classes that job
 * expects before handing them to a static helper or DAO query. All three fields are final and set
 * only in the constructor, so one instance always runs the same job with the same inputs. A
 * mismatch between type and the objects passed in surfaces as a ClassCastException only when call
 * runs.
 */
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;
import android.view.animation.DecelerateInterpolator;

import animation.CompositionFactory;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.ui.AppRepositories;
import app.ui.ChannelContext2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class MultiTaskCallable implements Callable {
    /**
     * Selects the branch in call; any value outside 0 to 9 takes the default branch, the channel
     * group lookup.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    public MultiTaskCallable(Object obj, Object obj2, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.type) {
            case 0:
                // Types 0 and 1 both go through DataSourceBitmapLoader: 0 decodes bytes already in
                // memory, 1 loads from a Uri.
                return DataSourceBitmapLoader.decodeInBackground((DataSourceBitmapLoader) this.target, (byte[]) this.argument);
            case 1:
                return DataSourceBitmapLoader.loadInBackground((DataSourceBitmapLoader) this.target, (Uri) this.argument);
            case 2:
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.target;
                String str3 = (String) this.argument;
                // With caching on, the asset name doubles as the cache key with an asset_ prefix,
                // so "intro.json" is keyed "asset_intro.json"; with caching off a null key is
                // passed.
                if (lottieAnimationView.cacheComposition) {
                    Context context = lottieAnimationView.getContext();
                    // Touches the factory's cache before loading the cached asset
                    HashMap hashMap = CompositionFactory.taskCache;
                    return CompositionFactory.fromAsset(context, str3, "asset_" + str3);
                }
                return CompositionFactory.fromAsset(lottieAnimationView.getContext(), str3, null);
            case 3:
                // Types 3 to 6 delegate straight to Firebase helpers, the target being the client
                // or config object and the argument its query, key, settings or container.
                return FirestoreClient.readQueryFromCache((FirestoreClient) this.target, (Query) this.argument);
            case 4:
                return FirestoreClient.readDocumentFromCache((FirestoreClient) this.target, (DocumentKey) this.argument);
            case 5:
                return FirebaseRemoteConfig.applyConfigSettings((FirebaseRemoteConfig) this.target, (FirebaseRemoteConfigSettings) this.argument);
            case 6:
                return ConfigCacheClient.writeContainer((ConfigCacheClient) this.target, (ConfigContainer) this.argument);
            case 7:
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                String str4 = (String) this.argument;
                DecelerateInterpolator interpolator = FilmsActivity.MAX_WARNING_SIZE_BYTES;
                // The result list is built fresh on each call and returned even when empty.
                AppDatabase database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                ArrayList arrayList = new ArrayList<>();
                // On first use, decide whether the key belongs to films or series
                if (filmsActivity.contentType == null) {
                    // Films are checked first, so a key present in both tables resolves to films.
                    if (database.getFilmDao().exists(str4)) {
                        filmsActivity.contentType = "films";
                    } else if (database.getSerieDao().exists(str4)) {
                        filmsActivity.contentType = "series";
                    }
                }
                // If neither table had the key, contentType stays null, no branch adds rows and an
                // empty list comes back; the next call repeats the detection.
                if ("films".equals(filmsActivity.contentType)) {
                    arrayList.addAll(database.getFilmDao().findAll(str4));
                } else if ("series".equals(filmsActivity.contentType)) {
                    arrayList.addAll(database.getSerieDao().findAll(str4));
                }
                return arrayList;
            case 8:
                // Cases 8 to 10 look up a group through the entity's groupId.
                return ((AppRepositories) this.target).database.getGroupDao().findGroup(((SerieEntity) this.argument).groupId);
            case 9:
                return ((AppRepositories) this.target).database.getGroupDao().findGroup(((FilmEntity) this.argument).groupId);
            default:
                // Channels reach the repositories through ChannelContext2, whose repositories
                // field is cast to AppRepositories before the same group lookup.
                return ((AppRepositories) ((ChannelContext2) this.target).repositories).database.getGroupDao().findGroup(((ChaineTVEntity) this.argument).groupId);
        }
    }
}
