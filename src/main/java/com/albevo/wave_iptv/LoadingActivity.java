/*
 * Shows a loading animation while a movie or series screen is prepared in the background, then
 * opens the next screen once both the animation and the data are ready. Work runs on a four-thread
 * pool, and results come back to the main thread through a shared Handler. The launch is gated by
 * two flags, animationFinished and dataReady, together with targetIntent and filmArgs, which hold
 * the pending destination and its arguments. launchIfReady starts the target only when both flags
 * are set. Images are preloaded through Glide with one shared set of request options, and each
 * fetch waits at most two seconds.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.media3.exoplayer.audio.b_2;

import app.tmdb.ApiClient;


import com.airbnb.lottie.LottieAnimationView;
import com.apollogroup.tvplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;

import common.BackupFileFilter;
import app.ui.LoadResultConsumer;
import common.LoadingStep;
import app.ui.LoadingTask;
import app.ui.SeriesCache;
import app.ui.UiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;


import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LoadingActivity extends BaseActivity {

    /**
     * Holds the four worker threads that run every background step and image preload. It is
     * created in onCreate and shut down in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Created with the no-argument constructor, so it is bound to the main looper and every
     * runnable posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler();

    /**
     * Both flags must be true before launchIfReady starts the target screen.
     */
    public boolean animationFinished = false;
    public boolean dataReady = false;

    public Intent targetIntent;
    public Bundle filmArgs;
    public ApiClient xtreamClient;

    /**
     * Posts the message so it is handled on the UI thread, which lets background steps call this
     * method safely.
     */
    public final void showError(final String message) {
        handler.post(new UiTask(this, message, 14));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        executor = Executors.newFixedThreadPool(4);

        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.loadingAnimation);
        if (animationView != null) {
            animationView.setAnimation(R.raw.movie_loading_animation);
            animationView.setRepeatCount(0);
            animationView.setSpeed(1.2f);
            animationView.playAnimation();
            // The two-second step is posted only when the animation view exists. Without the view,
            // this delayed step never runs.
            handler.postDelayed(new LoadingStep(this, 3), 2000);
        }
        // Starts the background loading step at once, in parallel with the animation rather than
        // after it.
        CompletableFuture.runAsync(new LoadingStep(this, 0), executor);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, so no delayed step or error runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // shutdown lets queued tasks finish but rejects new submissions.
        if (executor != null) executor.shutdown();
    }

    /**
     * Builds the API client from the three saved credentials. If any one of them is empty, an
     * error is shown and xtreamClient is left as it was.
     */
    public final void initClient() {
        SharedPreferences preferences = getSharedPreferences("IdPrefs", MODE_PRIVATE);
        String serverUrl = preferences.getString("serverUrl", "");
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.error_identifiants_manquants));
        } else {
            xtreamClient = new ApiClient(serverUrl, username, password);
        }
    }

    public final void prepareMovie() {
        try {
            // The value -1 marks a missing id, because Bundle.getInt returns the default when the
            // key is absent.
            int filmId = this.filmArgs.getInt("filmId", -1);
            if (filmId == -1) {
                showError(getString(R.string.error_id_film_invalide));
                return;
            }
            // Copies the id and twelve string fields into a fresh bundle. Any missing string
            // becomes "" rather than null.
            Bundle args = new Bundle();
            args.putInt("filmId", filmId);
            args.putString("filmName", this.filmArgs.getString("filmName", ""));
            args.putString("videoUrl", this.filmArgs.getString("videoUrl", ""));
            args.putString("logoUrl", this.filmArgs.getString("logoUrl", ""));
            args.putString("backdropUrl", this.filmArgs.getString("backdropUrl", ""));
            args.putString("overview", this.filmArgs.getString("overview", ""));
            args.putString("rating", this.filmArgs.getString("rating", ""));
            args.putString("genres", this.filmArgs.getString("genres", ""));
            args.putString("releaseDate", this.filmArgs.getString("releaseDate", ""));
            args.putString("director", this.filmArgs.getString("director", ""));
            args.putString("cast", this.filmArgs.getString("cast", ""));
            args.putString("duration", this.filmArgs.getString("duration", ""));
            args.putString("trailerUrl", this.filmArgs.getString("trailerUrl", ""));

            this.targetIntent.putExtra("data", args);
            String logoUrl = args.getString("logoUrl");
            String backdropUrl = args.getString("backdropUrl");
            List<CompletableFuture<?>> futures = new ArrayList<>();
            // An image is preloaded only when its URL is non-empty, so a movie with neither image
            // adds no futures.
            if (logoUrl != null && !logoUrl.isEmpty()) {
                futures.add(CompletableFuture.supplyAsync(new LoadingTask(this, logoUrl, 1), this.executor));
            }
            if (backdropUrl != null && !backdropUrl.isEmpty()) {
                futures.add(CompletableFuture.supplyAsync(new LoadingTask(this, backdropUrl, 2), this.executor));
            }
            // Give the image preloads at most two seconds before moving on
            try {
                // A timeout or a failed preload is swallowed. With an empty list, allOf completes
                // immediately and the wait costs nothing.
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get(2, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
            // Always reached after the wait, whether the images arrived or not, so navigation is
            // never blocked on images.
            handler.post(new LoadingStep(this, 2));
        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    public final void prepareSeries() {
        try {
            int serieId = this.filmArgs.getInt("serieId", -1);
            if (serieId == -1) {
                showError(getString(R.string.error_id_serie_invalide));
                return;
            }
            // A cache hit skips the network entirely and continues on the executor. The return
            // stops the fetch below from also running.
            if (SeriesCache.getInstance(this).getSeriesInfo(serieId) != null) {
                CompletableFuture.runAsync(new b_2(this, serieId, 11), this.executor);
                return;
            }
            // If the client was never built, this call throws, and the outer catch reports the
            // generic loading error.
            this.xtreamClient.getSeriesInfo(serieId)
                    .thenAccept(new LoadResultConsumer(this, serieId, 0))
                    .exceptionally(new BackupFileFilter(this, 5));
        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    /**
     * Blocks the calling thread for up to two seconds. It returns null on any failure, including a
     * timeout.
     */
    public final Drawable fetchDrawable(String url) {
        FutureTarget<Drawable> future = null;
        try {
            RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(url)
                    .apply(REQUEST_OPTIONS);
            future = request.submit();
            return future.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        } finally {
            // Clearing the future in finally releases the Glide request whether the image arrived,
            // timed out or failed.
            if (future != null) Glide.with(getApplicationContext()).clear(future);
        }
    }

    /**
     * Built once and shared by every fetch.
     */
    public static final RequestOptions REQUEST_OPTIONS;
    static {
        // Gives preloads Glide's top priority.
        RequestOptions priorityOptions = (RequestOptions) new RequestOptions()
                .priority(Priority.IMMEDIATE);
        // DiskCacheStrategy.ALL caches both the source data and the decoded image on disk, so a
        // later screen can reuse them.
        RequestOptions cacheOptions = (RequestOptions) priorityOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so images load at their full size.
        RequestOptions sizeOptions = (RequestOptions) cacheOptions.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // dontTransform skips any cropping or scaling transformations.
        REQUEST_OPTIONS = (RequestOptions) sizeOptions.dontTransform();
    }
    /**
     * Does nothing until the animation and the data are both done. Clearing targetIntent after the
     * launch makes any later call a no-op, so the screen starts only once.
     */
    public final void launchIfReady() {
        if (!this.animationFinished || !this.dataReady || isFinishing()) return;
        if (this.targetIntent != null) {
            startActivity(this.targetIntent);
            finish();
            this.targetIntent = null;
        }
    }
}
