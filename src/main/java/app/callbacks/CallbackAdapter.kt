package app.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import com.apollogroup.tvplayer.R
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.functions.PublisherStream
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel
import app.ui.DelayedCursorTask
import app.ui.EpgFocusTask
import app.ui.SearchResult
import app.ui.FavoritesManager
import app.ui.ItemClickCallback
import app.ui.EntityResultCallback
import app.auth.SessionManager
import app.auth.SubscriptionManager
import app.bridge.TaggedHolder
import app.util.AppUtils
import app.tasks.ProfileLoadTask
import p8.g1_2
import l6.d_2
import w0.n_2
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import v0.t1_2
import v0.u_2

/**
 * 多个回调接口的合并实现；kind 决定 target 的类型以及所执行的分支。
 */
class CallbackAdapter(
    val target: Any,
    val kind: Int
) : OnSuccessListener<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    AsyncFunction<Any?, Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    BinarySearchSeeker.SeekTimestampConverter,
    ReorderingBufferQueue.OutputConsumer,
    Consumer<Any?>,
    SuccessContinuation<Any?, Any?>,
    OnFailureListener,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    OnCompleteListener<Any?>, d_2<Any?, Any?>, n_2, ItemClickCallback, ActivityResultCallback<Any?>, u_2 {

    override fun openItemDetails(item: Any?): Boolean {
        // This cast ignores kind, so any other target type throws ClassCastException.
        val activity = target as ActorDetailsActivity
        var value = item
        // Only one level of SearchResult is unwrapped. Null or any other type returns false.
        if (value is SearchResult) {
            value = value.item
        }
        if (value != null) {
            if (value is FilmEntity) {
                val manager = FavoritesManager.getInstance(activity)
                // Films pass 1 as the last argument and series pass 0.
                manager.lookupFilm(value.id, EntityResultCallback(activity, manager, value, 1))
                return true
            }
            if (value is SerieEntity) {
                val manager = FavoritesManager.getInstance(activity)
                manager.lookupSerie(value.id, EntityResultCallback(activity, manager, value, 0))
                return true
            }
        }
        return false
    }

    override fun accept(result: Any?) {
        when (kind) {
            // Kind 10 selects SubtitleExtractor. Every other kind casts the target to g1_2.
            10 -> SubtitleExtractor.a(
                target as SubtitleExtractor,
                result as CuesWithTiming
            )
            else -> (target as g1_2).a(result as CuesWithTiming)
        }
    }

    override fun apply(input: Any?): ListenableFuture<Any?> {
        return SimpleBasePlayer.r(target as ListenableFuture<*>, input)
    }

    override fun apply_2(input: Any?): Any? {
        return EventGDTLogger.a(target as EventGDTLogger, input as SessionEvent)
    }

    override fun b(sheet: View): Boolean {
        val dragHandle = target as BottomSheetDragHandleView
        // With f unset nothing changes and false is returned, so the event is reported as
        // unhandled.
        return if (dragHandle.f) {
            val bottomSheetBehavior = dragHandle.d
            if (bottomSheetBehavior.O == 4) {
                // From state 4 this moves to 3 and from state 3 back to 4, but when b is false
                // both go to 6 instead; any other state goes to 3 or 4 depending on j.
                bottomSheetBehavior.K(if (bottomSheetBehavior.b) 3 else 6)
            } else if (bottomSheetBehavior.O == 3) {
                bottomSheetBehavior.K(if (bottomSheetBehavior.b) 4 else 6)
            } else {
                bottomSheetBehavior.K(if (dragHandle.j) 3 else 4)
            }
            true
        } else {
            false
        }
    }

    override fun consume(tag: Long, data: ParsableByteArray) {
        FragmentedMp4Extractor.c(target as FragmentedMp4Extractor, tag, data)
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(
        i: Int,
        trackGroupset: TrackGroup,
        type: IntArray
    ): List<Nothing> {
        // The cast is unchecked, so element types are not verified at runtime.
        return DefaultTrackSelector.b(target as DefaultTrackSelector.Parameters, i, trackGroupset, type) as List<Nothing>
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    }

    override fun handle(provider: Provider<Any?>) {
        // Kinds 14 to 16 select a provider explicitly. Any other kind falls through to
        // FirebaseAuthCredentialsProvider.
        when (kind) {
            14 -> AndroidAppCheckTokenProvider.b(target as AndroidAppCheckTokenProvider, provider)
            15 -> AndroidAuthTokenProvider.d(target as AndroidAuthTokenProvider, provider)
            16 -> FirebaseAppCheckTokenProvider.a(target as FirebaseAppCheckTokenProvider, provider)
            else -> FirebaseAuthCredentialsProvider.b(target as FirebaseAuthCredentialsProvider, provider)
        }
    }

    override fun invoke(event: Any?, flags: FlagSet) {
        SimpleBasePlayer.s(target as SimpleBasePlayer, event as Player.Listener, flags)
    }

    override fun onActivityResult(activityResult: Any?) {
        val result = activityResult as ActivityResult
        val activity = target as AddEditProfileActivity

        Log.d("AddEditProfileAct", "getString(R.string.log_retour_de_m3uloadingactivity_avec_code) ${result.resultCode}")
        
        // 确定播放列表信息
        var playlistId = -1L
        var playlistName: String? = null
        
        val data = result.data
        val resultCode = result.resultCode
        // Extras are read only for RESULT_OK with non-null data. Otherwise the id stays -1 and the
        // name stays null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            playlistId = data.getLongExtra("new_playlist_id", -1L)
            playlistName = data.getStringExtra("new_playlist_name")
            Log.d("AddEditProfileAct", "R\u00e9sultat OK initial: playlistId=$playlistId, playlistName=$playlistName")
        }
        
        // 根据编辑用户 ID 分支处理
        if (activity.editedUserId != -1L) {
            val userId = activity.editedUserId
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra leaves the default of -1, so RESULT_OK without a playlist id
                // takes the failure path.
                if (playlistId != -1L) {
                    // 播放列表添加成功，更新会话
                    SessionManager.getInstance(activity)
                        .setActiveUserAndPlaylist(userId, playlistId)
                    
                    // Null text becomes an empty name rather than the string "null".
                    val userName = activity.nameInput.text?.toString() ?: ""
                    // A null or empty playlist name falls back to the message that names only the
                    // user.
                    val toastMessage = if (playlistName?.isNotEmpty() == true) {
                        activity.getString(R.string.toast_profile_and_playlist_created_success, userName, playlistName)
                    } else {
                        activity.getString(R.string.toast_profile_created_success, userName)
                    }
                    AppUtils.makeToast(activity, toastMessage, Toast.LENGTH_LONG).show()
                    
                    Log.i("AddEditProfileAct", "Ajout Profil+Playlist termin\u00e9. Session MAJ. Fermeture AddEditProfileActivity.")
                    activity.hideKeyboard()
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    // 播放列表添加失败
                    AppUtils.makeToast(activity, activity.getString(R.string.toast_profile_created_playlist_failed), Toast.LENGTH_LONG).show()
                    val viewModel: AddEditProfileViewModel = activity.viewModel
                    viewModel.executor.execute(ProfileLoadTask(viewModel, userId, 1))
                    activity.hideKeyboard()
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            } else {
                AppUtils.makeToast(activity, activity.getString(R.string.toast_playlist_add_cancelled), Toast.LENGTH_LONG).show()
                val viewModel: AddEditProfileViewModel = activity.viewModel
                viewModel.executor.execute(ProfileLoadTask(viewModel, userId, 1))
                activity.hideKeyboard()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
            // Reset so that a later result is not applied to the same user again.
            activity.editedUserId = -1L
        } else {
            // Any code other than RESULT_OK, including custom codes, is reported as cancelled.
            activity.setResult(if (resultCode == Activity.RESULT_OK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            activity.hideKeyboard()
            activity.finish()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        PublisherStream.a(target as PublisherStream, task)
    }

    override fun onFailure(exception: Exception) {
        DefaultTokenRefresher.a(target as DefaultTokenRefresher, exception)
    }

    override fun onSuccess(result: Any?) {
        // Kinds 0 to 3 go to ResultHandler. Every other kind is handled as a revoke success on a
        // SubscriptionManager.
        when (kind) {
            0, 1, 2, 3 -> {
                (target as ResultHandler).invoke(result)
            }
            else -> {
                // This cast throws ClassCastException for any other result type before any manager
                // state is touched.
                result as HttpsCallableResult
                val manager = (target as TaggedHolder).value as SubscriptionManager
                manager.setUpdated(true)
                manager.refresh()
                manager.statusMessage.i(manager.context.getString(R.string.fire_revoke_device_success))
                manager.revokeInProgress.i(false)
            }
        }
    }

    override fun then(result: Any?): Task<Any?> {
        return when (kind) {
            // Kind 12 selects the App Check path. Every other kind expects a fetch response and a
            // ConfigContainer.
            12 -> DefaultFirebaseAppCheck.c(target as DefaultFirebaseAppCheck, result as AppCheckToken)
            else -> ConfigFetchHandler.b(target as ConfigFetchHandler.FetchResponse, result as ConfigContainer)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            // Kind 18 selects Transaction. Every other kind expects the target to be a Task.
            18 -> Transaction.a(target as Transaction, task)
            else -> FirebaseRemoteConfig.d(target as Task<*>, task)
        }
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        // Maps microseconds to a sample index. At 44100 Hz, 500000 µs gives sample 22050.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    override fun w(
        v: View,
        insetsCompat: t1_2
    ): t1_2 {
        when (kind) {
            // Kind 28 targets the editor fragment. Every other kind targets the list fragment with
            // the same logic but a different posted task.
            28 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val imeVisible = insetsCompat.a.o(8)
                if (fragment.searchNeedsInsets) {
                    // The posted task runs only when the previous call saw imeVisible true, this
                    // call sees it false, and focusFromKeyboard was set. Clearing the flag first
                    // makes it run once per such change.
                    if (!imeVisible && fragment.focusFromKeyboard) {
                        val focus = fragment.focusedView
                        fragment.focusFromKeyboard = false
                        if (focus != null) {
                            focus.post(DelayedCursorTask(fragment, focus, 2))
                        }
                    }
                }
                // Updated on every call, so the next call compares against the latest insets.
                fragment.searchNeedsInsets = imeVisible
                // The insets are returned unchanged, not consumed.
                return insetsCompat
            }
            else -> {
                val fragment = target as EpgChannelAssignmentListFragment
                val imeVisible = insetsCompat.a.o(8)
                if (fragment.searchNeedsInsets) {
                    if (!imeVisible && fragment.focusFromKeyboard) {
                        val focus = fragment.focusedView
                        fragment.focusFromKeyboard = false
                        if (focus != null) {
                            focus.post(EpgFocusTask(fragment, focus, 0))
                        }
                    }
                }
                fragment.searchNeedsInsets = imeVisible
                return insetsCompat
            }
        }
    }
}
