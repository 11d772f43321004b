/*
 * Turns an ApiClient into a CompletableFuture that fetches details for one series (mode 0) or one
 * film (any other mode) and hands them to an ItemDetailsConsumer for the FilmsActivity. A null
 * client instead posts a runnable for the item to the UI thread and yields a future already
 * completed with null.
 */
package app.ui;

import android.os.Parcelable;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import app.lookup.ErrorMapper;
import app.tmdb.ApiClient;

public final class ItemFetchFunction implements Function {
    public final int mode;
    public final FilmsActivity activity;
    public final String groupName;
    /**
     * Must be a SerieEntity in mode 0 and a FilmEntity otherwise; the cast in apply throws
     * ClassCastException on a mismatch.
     */
    public final Parcelable item;
    public final int id;

    public ItemFetchFunction(int id, int mode, Parcelable parcelable, FilmsActivity filmsActivity, String groupName) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.groupName = groupName;
        this.item = parcelable;
        this.id = id;
    }

    @Override
    public final Object apply(Object obj) {
        CompletableFuture future;
        switch (this.mode) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                String serieGroupName = this.groupName;
                SerieEntity serieEntity = (SerieEntity) this.item;
                ApiClient apiClient = (ApiClient) obj;
                if (apiClient == null) {
                    filmsActivity.runOnUiThread(new FilmsSerieRunnable(filmsActivity, serieGroupName, serieEntity, 1));
                    future = CompletableFuture.completedFuture(null);
                } else {
                    // The consumer gets mode 1 for series and 0 for films, the reverse of this
                    // class's numbering. exceptionally makes the returned future complete with
                    // ErrorMapper's result instead of failing when the fetch or the consumer
                    // throws.
                    future = apiClient.fetchSeriesDetails(serieEntity.seriesId).thenAccept(new ItemDetailsConsumer(this.id, 1, serieEntity, filmsActivity, serieGroupName)).exceptionally(new ErrorMapper(14));
                }
                return future;
            default:
                FilmsActivity filmsActivity2 = this.activity;
                DecelerateInterpolator interpolator2 = FilmsActivity.decelerateInterpolator;
                filmsActivity2.getClass();
                String filmGroupName = this.groupName;
                FilmEntity filmEntity = (FilmEntity) this.item;
                ApiClient apiClient2 = (ApiClient) obj;
                if (apiClient2 == null) {
                    // The fallback runnable gets mode 1 here, the same value as the series
                    // fallback above.
                    filmsActivity2.runOnUiThread(new FilmsFilmRunnable(filmsActivity2, filmGroupName, filmEntity, 1));
                    future = CompletableFuture.completedFuture(null);
                } else {
                    // Films are fetched by localId, whereas series use seriesId.
                    future = apiClient2.fetchFilmDetails(filmEntity.localId).thenAccept(new ItemDetailsConsumer(this.id, 0, filmEntity, filmsActivity2, filmGroupName)).exceptionally(new ErrorMapper(13));
                }
                return future;
        }
    }
}
