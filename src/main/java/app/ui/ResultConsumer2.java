/*
 * Each kind casts owner, extra and item to the types it expects. The objects given to the
 * four-argument constructor must therefore match the kind, or accept throws ClassCastException.
 * The favourite kinds read the Boolean result as the current favourite state and flip it: they
 * queue a FavoriteUpdateTask on the manager's executor, set the adapter flags and show a toast.
 * Kinds 7 and 8 apply API data and save it on the calling thread, then post the follow-up to the
 * main looper.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.history.FilmHistoryAdapter;
import app.history.HistoryClickListener;
import app.lookup.SortKeyExtractor;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Consumer for asynchronous results; {@code kind} selects the handler: favourite toggles,
 * API data for series and films, visibility of action rows, combined episode data and the
 * intro screen's result.
 */
public final class ResultConsumer2 implements Consumer {

    public final int kind;
    public final Object owner;
    public final Object extra;
    /**
     * For kind 7 this holds the series entity. Kind 8 expects the reverse layout: the film entity
     * in extra and the cache key here.
     */
    public final Object item;

    public ResultConsumer2(Object owner, Object extra, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.item = item;
    }


    /**
     * Builds the kind 7 handler. The cache key goes into extra and the series into item, which is
     * how kind 7 reads them.
     */
    public ResultConsumer2(AppRepositories repo, SerieEntity entity, String cacheKey) {
        this.kind = 7;
        this.owner = repo;
        this.item = entity;
        this.extra = cacheKey;
    }

    @Override
    public final void accept(Object result) {
        // Kinds 0 to 11 each have their own branch. Every other value, negatives included, goes to
        // the default branch.
        switch (kind) {
            case 0: {
                // A true result means the series is a favourite now and will be removed. A null
                // Boolean throws NullPointerException when unboxed.
                Boolean isFav = (Boolean) result;
                int flag = ActorDetailsActivity.DEFAULT_FLAG;
                ActorDetailsActivity activity = (ActorDetailsActivity) owner;
                // Without a user session the toggle is dropped: no task, no adapter change and no
                // toast.
                if (!activity.checkUserSession()) {
                    return;
                }
                SerieEntity serie = (SerieEntity) item;
                FavoritesManager favoritesManager = (FavoritesManager) extra;
                if (isFav) {
                    int id = serie.seriesId;
                    // Update task kind 1 removes a series favourite and kind 4 below adds one. The
                    // adapter flag is set right after queuing, without waiting for the task.
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 1));
                    AppRepositories adapter = activity.creditsAdapter;
                    // The adapter may be null. The queued task and the toast still happen.
                    if (adapter != null) {
                        adapter.setSerieFavorite(serie.seriesId, false);
                    }
                    // The toast names the series by its imdbId field.
                    AppUtils.makeToast(activity, activity.getString(R.string.item_removed_from_favorites, new Object[]{serie.imdbId}), Toast.LENGTH_SHORT).show();
                    return;
                }
                int id = serie.seriesId;
                favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 4));
                AppRepositories adapter = activity.creditsAdapter;
                if (adapter != null) {
                    adapter.setSerieFavorite(serie.seriesId, true);
                }
                AppUtils.makeToast(activity, activity.getString(R.string.item_added_to_favorites, new Object[]{serie.imdbId}), Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                Boolean isFav2 = (Boolean) result;
                int flag = ActorDetailsActivity.DEFAULT_FLAG;
                ActorDetailsActivity activity = (ActorDetailsActivity) owner;
                if (!activity.checkUserSession()) {
                    return;
                }
                FilmEntity entity = (FilmEntity) item;
                FavoritesManager favoritesManager = (FavoritesManager) extra;
                if (isFav2) {
                    int id = entity.localId;
                    // Films use update task kind 0 to remove and kind 5 to add, keyed by the local
                    // id.
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 0));
                    AppRepositories adapter = activity.creditsAdapter;
                    if (adapter != null) {
                        adapter.setFilmFavorite(entity.localId, false);
                    }
                    AppUtils.makeToast(activity, activity.getString(R.string.item_removed_from_favorites, new Object[]{entity.title}), Toast.LENGTH_SHORT).show();
                    return;
                }
                int id = entity.localId;
                favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 5));
                AppRepositories adapter = activity.creditsAdapter;
                if (adapter != null) {
                    adapter.setFilmFavorite(entity.localId, true);
                }
                AppUtils.makeToast(activity, activity.getString(R.string.item_added_to_favorites, new Object[]{entity.title}), Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                Long timeMillis = (Long) result;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                Activity activity = (FilmsActivity) owner;
                // The Long time value and the two strings from extra and item go to a UI-thread
                // runnable of kind 18, together with the activity.
                activity.runOnUiThread(new androidx.media3.exoplayer.audio.i_2(18, activity, timeMillis, (String) extra, (String) item));
                return;
            }
            case 3: {
                Boolean sub = (Boolean) result;
                FilmsAdapter adapter = (FilmsAdapter) owner;
                ((LinearLayout) extra).setVisibility(sub.booleanValue() ? View.VISIBLE : View.GONE);
                ((LinearLayout) extra).setOnClickListener(new DialogClickListener(adapter, item, 2));
                return;
            }
            case 4: {
                Boolean isFav3 = (Boolean) result;
                int flag = GlobalSearchActivity.INITIAL_VALUE;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                ChaineTVEntity channel = (ChaineTVEntity) item;
                FavoritesManager favoritesManager = (FavoritesManager) extra;
                // Unlike kinds 0 and 1, the session is checked inside each branch. Without a
                // session neither removal nor addition happens, and no toast appears.
                if (isFav3) {
                    if (activity.hasUserSession()) {
                        int id = channel.id;
                        // Channel favourites use update task kind 3 to remove and kind 2 to add.
                        // Both the results adapter and the second search adapter are updated, so
                        // the two lists show the same state.
                        favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 3));
                        AppRepositories adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.setChannelFavorite(channel.id, false);
                        }
                        GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                        if (globalSearchAdapter != null) {
                            globalSearchAdapter.setChannelSelected(channel.id, false);
                        }
                        AppUtils.makeToast(activity, activity.getString(R.string.item_removed_from_favorites, new Object[]{channel.getDisplayName()}), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;

                } else if (activity.hasUserSession()) {
                    int id = channel.id;
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 2));
                    AppRepositories adapter = activity.resultsAdapter;
                    if (adapter != null) {
                        adapter.setChannelFavorite(channel.id, true);
                    }
                    GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                    if (globalSearchAdapter != null) {
                        globalSearchAdapter.setChannelSelected(channel.id, true);
                    }
                    AppUtils.makeToast(activity, activity.getString(R.string.item_added_to_favorites, new Object[]{channel.getDisplayName()}), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            }
            case 5: {
                Boolean isFav4 = (Boolean) result;
                int flag = GlobalSearchActivity.INITIAL_VALUE;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                FilmEntity film = (FilmEntity) item;
                FavoritesManager favoritesManager = (FavoritesManager) extra;
                if (isFav4) {
                    if (activity.hasUserSession()) {
                        int id = film.localId;
                        // The update task kinds are the same as in kind 1: 0 removes a film and 5
                        // adds it.
                        favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 0));
                        AppRepositories adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.setFilmFavorite(film.localId, false);
                        }
                        GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                        if (globalSearchAdapter != null) {
                            globalSearchAdapter.setFilmSelected(film.localId, false);
                        }
                        AppUtils.makeToast(activity, activity.getString(R.string.item_removed_from_favorites, new Object[]{film.title}), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;

                } else if (activity.hasUserSession()) {
                    int id = film.localId;
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 5));
                    AppRepositories adapter = activity.resultsAdapter;
                    if (adapter != null) {
                        adapter.setFilmFavorite(film.localId, true);
                    }
                    GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                    if (globalSearchAdapter != null) {
                        globalSearchAdapter.setFilmSelected(film.localId, true);
                    }
                    AppUtils.makeToast(activity, activity.getString(R.string.item_added_to_favorites, new Object[]{film.title}), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            }
            case 6: {
                Boolean isFav5 = (Boolean) result;
                int flag = GlobalSearchActivity.INITIAL_VALUE;
                GlobalSearchActivity activity = (GlobalSearchActivity) owner;
                SerieEntity show = (SerieEntity) item;
                FavoritesManager favoritesManager = (FavoritesManager) extra;
                if (isFav5) {
                    if (activity.hasUserSession()) {
                        int id = show.seriesId;
                        // Series use kind 1 to remove and kind 4 to add, as in kind 0.
                        favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 1));
                        AppRepositories adapter = activity.resultsAdapter;
                        if (adapter != null) {
                            adapter.setSerieFavorite(show.seriesId, false);
                        }
                        GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                        if (globalSearchAdapter != null) {
                            globalSearchAdapter.setSeriesSelected(show.seriesId, false);
                        }
                        AppUtils.makeToast(activity, activity.getString(R.string.item_removed_from_favorites, new Object[]{show.imdbId}), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;

                } else if (activity.hasUserSession()) {
                    int id = show.seriesId;
                    favoritesManager.executor.execute(new FavoriteUpdateTask(favoritesManager, id, 4));
                    AppRepositories adapter = activity.resultsAdapter;
                    if (adapter != null) {
                        adapter.setSerieFavorite(show.seriesId, true);
                    }
                    GlobalSearchAdapter globalSearchAdapter = activity.actorsAdapter;
                    if (globalSearchAdapter != null) {
                        globalSearchAdapter.setSeriesSelected(show.seriesId, true);
                    }
                    AppUtils.makeToast(activity, activity.getString(R.string.item_added_to_favorites, new Object[]{show.imdbId}), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            }
            case 7: {
                SerieEntity serie = (SerieEntity) item;
                String key = (String) extra;
                JSONObject apiData = (JSONObject) result;
                AppRepositories repo = (AppRepositories) owner;
                // The key is removed from the pending set on success and on failure alike, so it
                // never stays pending after this result.
                HashSet pendingKeys = repo.pendingKeys;
                try {
                    // Applying, saving and caching all happen on the calling thread. Only the
                    // UiTask of kind 9 goes to the main looper, and it is posted after the key is
                    // in both the cache and the completed set.
                    AppRepositories.applySerieApiData(serie, apiData);
                    repo.database.getSerieDao().update(serie);
                    repo.entityCache.put(key, serie);
                    repo.completedKeys.add(key);
                    pendingKeys.remove(key);
                    // The Handler is bound to the main looper, so posting works from whatever
                    // thread runs this consumer.
                    new Handler(Looper.getMainLooper()).post(new UiTask(repo, key, 9));
                } catch (Exception e) {
                    pendingKeys.remove(key);
                    // An exception thrown before the completed set is updated leaves the key
                    // neither pending nor completed. reportFailure is called in every failure.
                    repo.reportFailure();
                }
                return;
            }
            case 8: {
                // Here the entity comes from extra and the key from item.
                FilmEntity entity = (FilmEntity) extra;
                String key = (String) item;
                JSONObject apiData = (JSONObject) result;

                AppRepositories repo = (AppRepositories) owner;
                try {
                    Log.d("GlobalSearchAdapter", "Réponse API reçue pour le film " + entity.title);
                    repo.applyFilmApiData(entity, apiData);
                    repo.database.getFilmDao().update(entity);
                    // On success the pending key is not removed here. It is passed with the entity
                    // to FilmApiResultRunnable on the main looper.
                    new Handler(Looper.getMainLooper()).post(new FilmApiResultRunnable(repo, key, entity));
                    return;
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter", "Erreur de traitement des données pour le film " + entity.title, e);
                    // On failure the key leaves the pending set and reportFailure is called, as in
                    // kind 7.
                    repo.pendingKeys.remove(key);
                    repo.reportFailure();
                    return;
                }
            }
            case 9: {
                Boolean visible = (Boolean) result;
                MyWaveFragment fragment = (MyWaveFragment) owner;
                ((LinearLayout) extra).setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
                ((LinearLayout) extra).setOnClickListener(new FilmsActionListener(fragment, item, 2));
                return;
            }
            case 10: {
                Void aVoid = (Void) result;
                Pattern pattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;

                SerieDetailsActivity activity = (SerieDetailsActivity) owner;
                // A screen that is finishing or destroyed gets no update, so no view is touched
                // after teardown.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                CompletableFuture favoriteFuture = (CompletableFuture) extra;
                CompletableFuture episodesFuture = (CompletableFuture) item;
                final String TAG = "SerieDetailsActivity";
                Log.d(TAG, "loadEpisodesAndProgressAsync (UI) - Résultats combinés prêts. Mise à jour UI...");

                try {
                    // get() throws if that future failed. Control then goes to the catch below,
                    // which posts SerieDetailsTask kind 8.
                    activity.launchPending = (Boolean) favoriteFuture.get();
                    activity.episodesBySeason = (Map) episodesFuture.get();
                    // The total is the sum, over the map's values, of the int that
                    // SortKeyExtractor kind 12 gives each value. A null map counts as 0. The total
                    // is used only in the log line.
                    int totalEpisodes = (activity.episodesBySeason != null) ? activity.episodesBySeason.values().stream().mapToInt(new SortKeyExtractor(12)).sum() : 0;
                    Log.d(TAG, "loadEpisodesAndProgressAsync (UI) - Favori: " + activity.launchPending + ", Nb Épisodes: " + totalEpisodes + ", Nb Progressions chargées: " + activity.episodeProgressMap.size());

                    activity.updateFavoriteButton(activity.launchPending, false);

                    // The season adapter is set up again when the adapter or the list is missing,
                    // or when the list holds a different adapter. Otherwise only the progress is
                    // refreshed. It is refreshed from a copy of the progress map, so later changes
                    // to the activity's map are not seen through that copy.
                    if (activity.seasonAdapter == null || activity.seasonRecyclerView == null || activity.seasonRecyclerView.getAdapter() != activity.seasonAdapter) {
                        activity.setupSeasonAdapter();
                    } else {
                        activity.seasonAdapter.updateProgress(new HashMap<>(activity.episodeProgressMap));
                    }

                    Log.d(TAG, "loadEpisodesAndProgressAsync (UI) - Appel final à setupStartResumeButton");
                    // The start/resume button is set up once the favourite state and the season
                    // data are in place. The trailer button is then shown and the details lookup
                    // starts.
                    activity.setupStartResumeButton();
                    activity.watchTrailerButton.setVisibility(View.VISIBLE);
                    activity.resolveTmdbIdAndLoadDetails();

                } catch (Exception e) {
                    Log.e(TAG, "loadEpisodesAndProgressAsync (UI) - Erreur combinaison résultats / Mise à jour UI", e);
                    activity.runOnUiThread(new SerieDetailsTask(activity, 8));
                }
                return;
            }
            case 11: {
                Boolean sub2 = (Boolean) result;
                FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                ((LinearLayout) extra).setVisibility(sub2.booleanValue() ? View.VISIBLE : View.GONE);
                ((LinearLayout) extra).setOnClickListener(new HistoryClickListener(adapter, item, 1));
                return;
            }
            default: {
                String status = (String) result;
                Pattern pattern = AppIntroActivity.HTTP_STATUS_PATTERN;
                AppIntroActivity activity = (AppIntroActivity) owner;
                // Any kind from 12 up is treated as the intro screen's status result. It is
                // forwarded with the two strings to a DeferredAction on the UI thread.
                activity.runOnUiThread(new DeferredAction(activity, status, (String) extra, (String) item));
                return;
            }
        }
    }
}
