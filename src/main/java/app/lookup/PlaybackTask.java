/*
 * Runs one of three background jobs, chosen by which constructor built it. Mode 0 runs a content
 * lookup, caches the result and completes a future. Mode 1 reads a film's saved progress, adds
 * resume extras to a playback intent, and then launches it on the UI thread. Mode 2 loads a TV
 * channel's programs into a cache. The shared Object and long fields hold each job's arguments and
 * are cast back in run().
 */
package app.lookup;

import android.content.Intent;
import android.util.Pair;

import org.threeten.bp.LocalDate;
import app.support2.LoadRequest;
import app.ui.FilmsIntentRunnable;

import androidx.leanback.app.l_2;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public final class PlaybackTask implements Runnable {
	/**
	 * Set only by the constructors: 0 is the lookup, 1 is film resume and 2 is channel programs;
	 * run() treats any value other than 0 or 1 as the channel job.
	 */
	public final int mode;
	public final Object owner;
	public final Object entity;
	public final long start;
	public final long end;
	public final Object extra;
	public final Object executor;

	public PlaybackTask(ContentMatcher matcher, LoadRequest request, long cacheThreshold, long startTime, String cacheKey, CompletableFuture future) {
		this.mode = 0;
		this.owner = matcher;
		this.entity = request;
		this.start = cacheThreshold;
		this.end = startTime;
		this.extra = cacheKey;
		this.executor = future;
	}

	public PlaybackTask(FilmsActivity activity, long movieId, long startPosition, FilmEntity film, Intent intent, ExecutorService resultExecutor) {
		this.mode = 1;
		this.owner = activity;
		this.start = movieId;
		this.end = startPosition;
		this.entity = film;
		this.extra = intent;
		this.executor = resultExecutor;
	}

	public PlaybackTask(VideoPlayerActivity_TV activity, ChaineTVEntity channel, long channelId, long timestamp, LocalDate channelInfo, String cacheKey) {
		this.mode = 2;
		this.owner = activity;
		this.entity = channel;
		this.start = channelId;
		this.end = timestamp;
		this.executor = channelInfo;
		this.extra = cacheKey;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				ContentMatcher matcher = (ContentMatcher) owner;
				LoadRequest request = (LoadRequest) entity;
				String cacheKey = (String) extra;
				CompletableFuture future = (CompletableFuture) executor;
				try {
					// Cancellation is checked before and after the lookup. A CancellationException
					// cancels the future instead of completing it, and any other failure completes
					// it exceptionally.
					ContentMatcher.throwIfCancelled();
					// The longs are passed as end, then start, which is the constructor's
					// startTime before its cacheThreshold.
					LookupResult result = matcher.lookupMatch(request.mediaType, end, start, request.tmdbId, request.title, request.releaseDate);
					ContentMatcher.throwIfCancelled();
					// The raw result is cached with the current time before the future completes
					// with the request updated by that result.
					matcher.resultCache.put(cacheKey, new CacheEntry2(result, System.currentTimeMillis()));
					future.complete(ContentMatcher.applyLookupResult(request, result));
				} catch (CancellationException e) {
					future.cancel(true);
				} catch (Throwable e) {
					future.completeExceptionally(e);
				}
				break;
			}
			case 1: {
				FilmsActivity activity = (FilmsActivity) owner;
				FilmEntity film = (FilmEntity) entity;
				Intent intent = (Intent) extra;
				try {
					FilmProgressEntity progress = activity.database.filmProgressDao().getProgress(film.id, start, end);
					// Resume extras are added only for a positive saved position on a film that is
					// not marked as watched. Otherwise the intent starts from the beginning.
					if (progress != null && progress.getProgress() > 0L && !progress.isWatched()) {
						intent.putExtra("start_position", progress.getProgress());
						intent.putExtra("should_resume", true);
					}
				} catch (Exception ignored) {
					// Resuming is optional; start from the beginning if the lookup fails.
				}
				// The intent is launched on the UI thread whether or not the progress lookup
				// succeeded. After that, the supplied executor is shut down so it accepts no
				// further tasks.
				activity.runOnUiThread(new FilmsIntentRunnable(activity, intent, 1));
				((ExecutorService) executor).shutdown();
				break;
			}
			default: {
				VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) owner;
				ChaineTVEntity channel = (ChaineTVEntity) entity;
				String cacheKey = (String) extra;
				Set loadingKeys = activity.loadingKeys;
				try {
					long resolvedId = activity.resolveChannelId(channel);
					// A resolved id of zero or less falls back to the constructor's id. For
					// example, resolved -1 with start 42 uses 42.
					long channelId = resolvedId <= 0L ? start : resolvedId;
					l_2 programs = activity.loadPrograms(channel, end, channelId, (LocalDate) executor);
					ArrayList items = (ArrayList) programs.b;
					// Only non-empty results are cached, as a copy stamped with the current time,
					// so an empty load leaves any earlier entry for the key unchanged.
					if (!items.isEmpty()) {
						activity.programCache.put(cacheKey, new Pair<>(System.currentTimeMillis(), new ArrayList<>(items)));
					}
				} finally {
					// The key is no longer being loaded, whether or not loading succeeded.
					loadingKeys.remove(cacheKey);
				}
				break;
			}
		}
	}
}
