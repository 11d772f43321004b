/*
 * Runs one of three actions on the films screen, chosen by mode. It can apply a list of items with
 * an empty group map or warm the image cache with posters. Otherwise it selects the first item and
 * either starts a background load or, for favorites and history views, settles the loading state
 * directly. The background load runs a loader on the io scheduler and delivers its result or error
 * on the main thread to two FilmsCallback instances, and the subscription is kept in the
 * activity's disposables.
 */
package app.ui;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class FilmsActionTask implements Runnable {
    public final FilmsActivity activity;
    public final List<?> items;
    public final int mode; // 0: show items, 1: preload posters, other: select first item and load

    public FilmsActionTask(FilmsActivity activity, List<?> items, int mode) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                activity.applyGroups(new HashMap<>(), items);
                break;
            case 1:
                // Preloads the posters of the first few items at low priority
                int count = Math.min(8, items.size());
                HashSet<String> seenUrls = new HashSet<>(count);
                for (int i = 0; i < count; i++) {
                    Object item = items.get(i);
                    String posterUrl;
                    if (item instanceof FilmEntity) {
                        posterUrl = ((FilmEntity) item).coverUrl;
                    } else if (item instanceof SerieEntity) {
                        posterUrl = ((SerieEntity) item).coverUrl;
                    } else {
                        posterUrl = null;
                    }
                    // The set filters null, empty and repeated URLs so each distinct poster is
                    // requested once; items that are neither films nor series are skipped.
                    if (posterUrl != null && !posterUrl.isEmpty() && seenUrls.add(posterUrl)) {
                        // Requests use grid poster dimensions, RGB_565 decoding, caching of all
                        // disk variants, a 30000 ms timeout and low priority, and are only
                        // preloaded, not shown.
                        com.bumptech.glide.Glide.with(activity).load(posterUrl)
                                .apply(new com.bumptech.glide.request.RequestOptions()
                                        .error(R.drawable.default_image)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .set(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                                        .set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                                        .skipMemoryCache(false)
                                        .set(com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.TIMEOUT, 30000)
                                        .override(activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width),
                                                activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height))
                                        .set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, Boolean.TRUE)
                                        .priority(com.bumptech.glide.Priority.LOW))
                                .preload();
                    }
                }
                break;
            default:
                // Selection needs a layout manager and at least one item; the first item becomes
                // both the selected item and the focused item at position 0.
                if (activity.recyclerView.getLayoutManager() != null && !items.isEmpty()) {
                    activity.updateSelectedItem(items.get(0));
                    activity.onItemFocused(0, items.get(0));
                }
                // Regular views fetch content in the background; favorites and history views skip
                // the fetch.
                if (!activity.isFavoritesView && !activity.isHistoryView) {
                    b4.l_2 loader = new b4.l_2(activity, 5);
                    // The callable runs on the io scheduler and is observed on the Android main
                    // thread, with FilmsCallback modes 11 and 12 receiving success and error.
                    io.reactivex.rxjava3.core.Single source = io.reactivex.rxjava3.core.Single.fromCallable(loader).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                    io.reactivex.rxjava3.core.Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
                    FilmsCallback onSuccess = new FilmsCallback(activity, 11);
                    FilmsCallback onError = new FilmsCallback(activity, 12);
                    io.reactivex.rxjava3.disposables.Disposable observer;
                    // A NullPointerException is rethrown unchanged; any other throwable is
                    // reported to the RxJava error hook and rethrown wrapped in a
                    // NullPointerException with it as cause.
                    try {
                        observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                    }
                    activity.disposables.add(observer);
                } else {
                    // Without a fetch, the count comes from the adapter's items if an adapter
                    // exists, else from allItems, and the loading flag and category indicator are
                    // reset.
                    if (activity.contentAdapter != null) activity.itemCount = activity.contentAdapter.items.size();
                    else activity.itemCount = activity.allItems.size();
                    activity.isLoadingMore = false;
                    activity.updateCategoryIndicator(0);
                }
                break;
        }
    }
}
