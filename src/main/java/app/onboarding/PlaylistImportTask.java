/*
 * Decides how onboarding ends once a playlist has been added. It closes the loading modal, then
 * judges success from the constructor flags and the activity's state. On success it reindexes
 * search for the playlist's owner, removes the QR entry, logs analytics and stores credentials for
 * "id" playlists, then either returns a result to the caller and finishes, or on a first run loads
 * content counts in the background and shows the summary on the main thread. On failure it cancels
 * back to the caller or shows an error toast.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.apollogroup.tvplayer.R;
import com.bumptech.glide.d_2;
import com.google.firebase.functions.a_2;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.auth.SessionManager;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.Objects;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import app.rx.operators.ObserveOnSource;
import app.rx.operators.SubscribeTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import app.util.MultiHelper;
import app.ui.DispatchConsumer;
import app.util.AppUtils;
import app.util.ContentType;
import app.util.SearchIndexManager;

import java.util.EnumSet;

/** Finishes onboarding once a playlist has been added. */
public final class PlaylistImportTask implements Runnable {
    /**
     * When true, the success branch is taken regardless of the other flags.
     */
    public final boolean skipValidation;
    public final long playlistId;
    public final PlaylistEntity playlist;
    public final AppIntroActivity activity;
    public final boolean hasCredentials;
    public final boolean hasServer;

    public PlaylistImportTask(long playlistId, PlaylistEntity playlist, AppIntroActivity activity, boolean skipValidation, boolean hasCredentials, boolean hasServer) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.skipValidation = skipValidation;
        this.hasCredentials = hasCredentials;
        this.hasServer = hasServer;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        activity.hideLoadingModal();
        // True only when the intro was opened for a specific user, is not adding an extra
        // playlist, and the playlist has a real id; -1 marks an unset user or playlist throughout.
        boolean isNewUserContext = activity.userId != -1 && !activity.isAdditionalPlaylist && this.playlistId != -1;

        // Any of four routes counts as success: skipValidation, credentials plus server, a
        // dismissed loading modal with a valid id, or a new-user context with credentials. For
        // example, hasCredentials true without a server, userId 7, not additional and playlistId
        // 42 succeeds through the last route.
        if (this.skipValidation || ((this.hasCredentials && this.hasServer) || (activity.loadingDismissed && this.playlistId != -1) || (isNewUserContext && this.hasCredentials))) {
            long activeUserId = SessionManager.getInstance(activity).getActiveUserId();
            // The owner is the playlist's own owner when set, then the activity's userId, then the
            // session's active user: owner -1 with userId 7 gives 7, and both -1 give the session
            // value.
            long userOwnerId = this.playlist != null && this.playlist.getUserOwnerId() != -1 ?
                    this.playlist.getUserOwnerId() :
                    (activity.userId != -1 ? activity.userId : activeUserId);
            // Reindexing needs both ids, so an owner still -1 after the fallbacks, or a playlist
            // id of -1, skips it.
            if (userOwnerId != -1 && this.playlistId != -1) {
                SearchIndexManager.getInstance(activity)
                        .reindex(userOwnerId, this.playlistId,
                                EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS),
                                "onboarding_import");
            }

            if (activity.connectionMenuFragment != null) {
                Log.d("ConnectionMenuSlideFragment", "========== CLEANUP FIREBASE AFTER SUCCESS ==========");
                // The QR entry is deleted here only on the success path.
                activity.connectionMenuFragment.deleteQrEntry();
            }

            String playlistType = this.playlist != null ? this.playlist.getType() : "unknown";
            // A null playlist is logged with the type "unknown".
            activity.analyticsTracker.logEvent(System.currentTimeMillis(), playlistType);

            if (this.playlist != null && "id".equalsIgnoreCase(this.playlist.getType())) {
                // The Xtream credentials go to IdPrefs, the preferences MultiHelper's shared instance holds.
                MultiHelper adapter = MultiHelper.getInstance(activity);
                SharedPreferences.Editor editor = ((SharedPreferences) adapter.primary).edit();
                editor.putString("serverUrl", this.playlist.getServerUrl());
                editor.putString("username", this.playlist.getUsername());
                editor.putString("password", this.playlist.getPassword());
                // apply() writes the preferences asynchronously, so this step does not block the
                // thread.
                editor.apply();
            }

            // The additional-playlist and new-profile branches behave the same: start EPG
            // processing, return RESULT_OK with the new id and name, and finish. The extras are
            // omitted when the playlist is null.
            // The guide imported is the new playlist's, not the still-active one's.
            activity.epgPlaylistId = this.playlistId;
            // The additional-playlist check comes first, the else-if catches a set userId, and the
            // final else is the first-run path with no user and no extra playlist.
            if (activity.isAdditionalPlaylist) {
                Log.d("AppIntroActivity", "Additional playlist added successfully - starting EPG before returning to previous activity");
                activity.startEPGProcessingInBackground(1);
                Intent resultIntent = new Intent();
                if (this.playlist != null) {
                    resultIntent.putExtra("new_playlist_id", this.playlist.getPlaylistId());
                    resultIntent.putExtra("new_playlist_name", this.playlist.getName());
                }
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else if (activity.userId != -1 && !activity.isAdditionalPlaylist) {
                Log.d("AppIntroActivity", "New profile playlist added successfully - starting EPG before returning to caller activity");
                activity.startEPGProcessingInBackground(1);
                Intent resultIntent = new Intent();
                if (this.playlist != null) {
                    resultIntent.putExtra("new_playlist_id", this.playlist.getPlaylistId());
                    resultIntent.putExtra("new_playlist_name", this.playlist.getName());
                }
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            } else {
                d_2.v(activity);
                Log.d("AppIntroActivity", "showContentSummaryDialog() appel\u00e9e");
                IntroCallback summaryCallback = new IntroCallback(activity, 4);
                DispatchConsumer consumer = new DispatchConsumer(summaryCallback, 29);
                // The background step runs through the consumer on the io scheduler, and its
                // result reaches countCallback on the main scheduler through ObserveOnSource, with
                // errorHandler taking failures.
                Scheduler scheduler = Schedulers.io();
                Objects.requireNonNull(scheduler, "scheduler is null");
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                a_2 errorHandler = new a_2(23);
                IntroCallback countCallback = new IntroCallback(activity, 5);
                ConsumerSingleObserver<Object> source = new ConsumerSingleObserver<>(countCallback, errorHandler);
                // Loads the content counts in the background and shows the summary on the main thread
                try {
                    SingleObserver<Object> upstream = new ObserveOnSource(source, mainScheduler);
                    try {
                        SubscribeTask task = new SubscribeTask(upstream, consumer);
                        // onSubscribe runs before scheduling so the observer holds the task as its
                        // disposable before any result can arrive; the scheduled Disposable then
                        // goes into task.resource, so disposing the task also cancels the pending
                        // io work.
                        upstream.onSubscribe(task);
                        Disposable disposable = scheduler.scheduleDirect(task);
                        SequentialDisposable resource = task.resource;
                        DisposableHelper.replace(resource, disposable);
                    } catch (NullPointerException e) {
                        // A NullPointerException passes through unchanged; any other Throwable is
                        // reported to RxJavaPlugins.onError and rethrown wrapped in a
                        // NullPointerException, as in the outer block.
                        throw e;
                    } catch (Throwable e) {
                        d_2.z(e);
                        RxJavaPlugins.onError(e);
                        NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                        npe.initCause(e);
                        throw npe;
                    }
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    d_2.z(e);
                    RxJavaPlugins.onError(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    npe.initCause(e);
                    throw npe;
                }
            }
        } else {
            if (activity.isAdditionalPlaylist) {
                Log.d("AppIntroActivity", "Additional playlist addition failed - returning to previous activity");
                // An additional-playlist failure returns RESULT_CANCELED with no data and closes
                // the screen; otherwise the user stays on the intro and sees the error toast.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            AppUtils.makeToast(activity, activity.getString(R.string.text_erreur_lors_du_chargement), 1).show();
        }
    }
}
