/*
 * Routes several unrelated callback interfaces through one class, where the constructor's kind and
 * the runtime type of target choose what each entry point does. Long-clicks unwrap search results
 * and start a favourite check for a film or series. An activity result finishes the profile
 * editor, with or without a new playlist bound to the session. A success callback either forwards
 * its result to a function or completes a device revocation, and inset changes react to the
 * keyboard closing in two EPG fragments. Each method casts target to the one type it expects, and
 * all state lives in those targets (fragment flags, editedUserId), not in this class.
 */
package app.callbacks

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.apollogroup.tvplayer.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.functions.HttpsCallableResult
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
import app.profile.ProfileLoadTask
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.Function1 as ResultHandler

/**
 * 多个回调接口的合并实现；kind 决定 target 的类型以及所执行的分支。
 * The library callbacks (media3, Firebase internals, Material, OkHttp future: no project caller) are dropped.
 */
class CallbackAdapter(
    val target: Any,
    val kind: Int
) : OnSuccessListener<Any?>, ItemClickCallback, ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, app.history.ItemFilter {

    /**
     * Precondition: target is an ActorDetailsActivity. A SearchResult is unwrapped to its payload
     * first, so a hit from search is handled like a plain entity. A FilmEntity starts a film
     * favourite check with flag 1 and a SerieEntity a series check with flag 0. True is returned
     * only for those two, so null and any other type stay unhandled.
     */
    override fun onItemLongClick(item: Any?): Boolean {
        val activity = target as ActorDetailsActivity
        var value = item
        if (value is SearchResult) {
            value = value.payload
        }
        if (value != null) {
            if (value is FilmEntity) {
                val manager = FavoritesManager.getInstance(activity)
                manager.checkFilmFavorite(value.id, EntityResultCallback(activity, manager, value, 1))
                return true
            }
            if (value is SerieEntity) {
                val manager = FavoritesManager.getInstance(activity)
                manager.checkSerieFavorite(value.id, EntityResultCallback(activity, manager, value, 0))
                return true
            }
        }
        return false
    }

    override fun onActivityResult(activityResult: ActivityResult) {
        val result = activityResult as ActivityResult
        val activity = target as AddEditProfileActivity

        Log.d("AddEditProfileAct", "getString(R.string.log_retour_de_m3uloadingactivity_avec_code) ${result.resultCode}")
        
        // 确定播放列表信息
        var playlistId = -1L
        var playlistName: String? = null
        
        val data = result.data
        val resultCode = result.resultCode
        // -1 stays the no-playlist sentinel unless the launched screen returned RESULT_OK with
        // data; a missing new_playlist_id extra also yields -1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            playlistId = data.getLongExtra("new_playlist_id", -1L)
            playlistName = data.getStringExtra("new_playlist_name")
            Log.d("AddEditProfileAct", "R\u00e9sultat OK initial: playlistId=$playlistId, playlistName=$playlistName")
        }
        
        // 根据编辑用户 ID 分支处理
        if (activity.editedUserId != -1L) {
            // Worked case: RESULT_OK with new_playlist_id 7 binds (userId, 7) in the session and
            // finishes with RESULT_OK. RESULT_OK without the extra gives -1 and the failure path,
            // and any other code gives the cancelled path. Both of those reload the profile
            // through the view model's executor and finish with RESULT_CANCELED.
            val userId = activity.editedUserId
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (playlistId != -1L) {
                    // 播放列表添加成功，更新会话
                    SessionManager.getInstance(activity)
                        .setActiveUserAndPlaylist(userId, playlistId)
                    
                    val userName = activity.nameInput.text?.toString() ?: ""
                    // A null or empty playlist name falls back to the profile-only message, and
                    // null field text gives an empty user name.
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
            // Reset to the -1 sentinel after every outcome, so a later result takes the else
            // branch unless editedUserId is set again.
            activity.editedUserId = -1L
        } else {
            // Without an edited profile only the result code is passed on: RESULT_OK stays
            // RESULT_OK and every other code, including a custom one, becomes RESULT_CANCELED.
            activity.setResult(if (resultCode == Activity.RESULT_OK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            activity.hideKeyboard()
            activity.finish()
        }
    }

    override fun onSuccess(result: Any?) {
        // Kinds 0 to 3 expect target to be a one-argument function and hand it the raw result. Any
        // other kind expects a Firebase callable result and a TaggedHolder whose value is a
        // SubscriptionManager; other types fail the casts.
        when (kind) {
            0, 1, 2, 3 -> {
                (target as ResultHandler<Any?, Any?>).invoke(result)
            }
            else -> {
                result as HttpsCallableResult
                val manager = (target as TaggedHolder).value as SubscriptionManager
                // The manager is marked updated and refreshed before the success message is
                // posted, and revokeInProgress is cleared last.
                manager.setUpdated(true)
                manager.refresh()
                manager.statusMessage.postValue(manager.context.getString(R.string.fire_revoke_device_success))
                manager.revokeInProgress.postValue(false)
            }
        }
    }

    override fun onApplyWindowInsets(
        v: View,
        insetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Kind 28 means target is the assignment editor fragment, and any other kind is taken as
        // the list fragment. Both branches detect the keyboard closing by comparing the stored
        // previous IME visibility with the current one.
        when (kind) {
            28 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val imeVisible = insetsCompat.isVisible(WindowInsetsCompat.Type.ime())
                // Fires only on a visible-to-hidden change with focusVisible set, for example
                // stored true, now false. The flag is cleared before posting, so the cursor task
                // runs once per closing rather than on each later inset pass.
                if (fragment.imeInsetsVisible) {
                    if (!imeVisible && fragment.focusVisible) {
                        val focus = fragment.focusedView
                        fragment.focusVisible = false
                        if (focus != null) {
                            focus.post(DelayedCursorTask(fragment, focus, 2))
                        }
                    }
                }
                // The current visibility is always stored for the next call, and the insets are
                // returned unconsumed so the rest of the view tree still receives them.
                fragment.imeInsetsVisible = imeVisible
                return insetsCompat
            }
            else -> {
                val fragment = target as EpgChannelAssignmentListFragment
                val imeVisible = insetsCompat.isVisible(WindowInsetsCompat.Type.ime())
                // Same transition test as the editor branch, keyed on searchNeedsInsets and
                // focusFromKeyboard.
                if (fragment.searchNeedsInsets) {
                    if (!imeVisible && fragment.focusFromKeyboard) {
                        val focus = fragment.focusedView
                        fragment.focusFromKeyboard = false
                        if (focus != null) {
                            // The field takes the focus back and the keyboard opens again.
                            focus.post {
                                if (!focus.isFocused) focus.requestFocus()
                                // Runs inside the same posted message right after the focus
                                // request, not posted a second time.
                                DelayedCursorTask(fragment, focus, 1).run()
                            }
                        }
                    }
                }
                fragment.searchNeedsInsets = imeVisible
                return insetsCompat
            }
        }
    }

    /** The credits list's long-click form (ActorDetailsActivity, kind 25): same as onItemLongClick. */
    override fun matches(item: Any?): Boolean = onItemLongClick(item)
}
