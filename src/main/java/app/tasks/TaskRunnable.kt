/*
 * Runs one of several small UI, focus, work-cancel or data-loading actions on whatever thread the
 * runnable is posted to, with kind choosing the action and target supplying the object it acts on.
 * Most branches cast target and call a single method on it. The profile branch reads users from a
 * DAO, drops excluded ids, puts the active profile first and posts the list. Every other kind
 * value, including 0, 1, 6, 14 and 15, falls through to the trace-marker branch.
 */
package app.tasks

import android.os.Trace
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.auth.ResultCallback
import app.auth.SessionManager
import app.support2.ViewHolderItem
import app.tabs.LinkedTab
import app.ui2.DialogUtils
import app.ui2.ViewRef
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

/**
 * A single Runnable type serves many posted actions. The kind value selects the action, and target
 * must have the type that branch casts to, or a ClassCastException is thrown. Any kind outside 0
 * to 15 expects target to be a String.
 * Kinds 0, 1, 6, 14 and 15 (library-internal members, no project caller) dropped.
 */
class TaskRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        // Any kind without its own branch here, 0, 1, 6, 14 and 15 included, reaches else and
        // casts target to String.
        when (kind) {
            2 -> {
                // Focus is requested only when the referenced view is non-null and
                // DialogUtils.isViewUsable accepts it.
                val view = (target as ViewRef).viewRef.get() as View?
                if (DialogUtils.isViewUsable(view)) view?.requestFocus()
            }
            3 -> {
                val fragment = target as EditEpgSourceDialogFragment
                val editText = fragment.focusedInput
                // The isAttachedToWindow check skips inputs already removed from a window, and the
                // cursor is hidden even when the input already had focus.
                if (editText != null && editText.isAttachedToWindow) {
                    if (!editText.isFocused) {
                        editText.requestFocus()
                    }
                    editText.setCursorVisible(false)
                }
            }
            // Reports a false result to the callback.
            4 -> (target as ResultCallback).onResult(false)
            5 -> (target as SessionManager).clearSession()
            7 -> (target as LinkedTab).notifyDataSetChanged()
            8 -> {
                val recyclerView = (target as ViewHolderItem).recyclerView
                var view: View? = null
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    // findViewByPosition returns null when position 0 is not currently laid out,
                    // and in that case nothing gets focus.
                    view = layoutManager.findViewByPosition(0)
                }
                if (view != null) {
                    view.requestFocus()
                }
            }
            9 -> {
                val frameLayout = target as FrameLayout
                val progressBar = frameLayout.findViewById<ProgressBar>(R.id.progressBar)
                val loadingMessage = frameLayout.findViewById<TextView>(R.id.loadingMessage)
                val parallelProgressSection = frameLayout.findViewById<View>(R.id.parallelProgressSection)
                // 8 and 0 are View.GONE and View.VISIBLE. The spinner and message are hidden and
                // the parallel progress section is shown, and a view missing from the layout is
                // skipped through the null-safe call.
                progressBar?.setVisibility(8)
                loadingMessage?.setVisibility(8)
                parallelProgressSection?.setVisibility(0)
            }
            // Animates the image back to its normal 1.0 scale over 200 ms.
            10 -> (target as ImageView).animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).start()
            11 -> {
                val fragment: Fragment = target as WelcomeSlideFragment
                // activity is null once the fragment is detached, so the lookup for the next
                // button is skipped then.
                if (fragment.activity != null) {
                    val nextButton = fragment.activity!!.findViewById<View>(com.github.appintro.R.id.next)
                    nextButton?.requestFocus()
                }
            }
            // Cancels only the unique work registered under the name "cloud_sync_auth".
            12 -> (target as CloudSyncViewModel).workManager.cancelUniqueWork("cloud_sync_auth")
            13 -> {
                val viewModel = target as ProfileSelectionViewModel
                val profiles = viewModel.pending
                val excludedUserIds = ProfileSelectionViewModel.concurrentSet
                val userDao = viewModel.userDao
                try {
                    // -1 means no active profile, and then the visible users keep their DAO order.
                    val selectedUserId = viewModel.profileRepository.activeUserId
                    val visibleUsers = ArrayList<UserEntity>()
                    for (entity in userDao.getAllUsers()) {
                        if (!excludedUserIds.contains(entity.userId)) {
                            visibleUsers.add(entity)
                        }
                    }
                    val orderedUsers = ArrayList<UserEntity>()
                    var selected: UserEntity? = null
                    if (selectedUserId != -1L) {
                        for (entity in visibleUsers) {
                            if (entity.userId == selectedUserId) {
                                selected = entity
                                break
                            }
                        }
                    }
                    // The selected profile comes first, followed by the others in their original order
                    if (selected != null) {
                        orderedUsers.add(selected)
                        for (entity in visibleUsers) {
                            if (entity.userId != selectedUserId) {
                                orderedUsers.add(entity)
                            }
                        }
                    } else {
                        orderedUsers.addAll(visibleUsers)
                    }
                    profiles.postValue(orderedUsers)
                } catch (e: Exception) {
                    Log.e("ProfileSelectionVM", "Erreur lors du chargement/r\u00e9organisation des profils", e)
                    val visibleUsers = ArrayList<UserEntity>()
                    for (entity in userDao.getAllUsers()) {
                        if (!excludedUserIds.contains(entity.userId)) {
                            visibleUsers.add(entity)
                        }
                    }
                    profiles.postValue(visibleUsers)
                }
            }
            else -> {
                val str = target as String
                // Opening and closing a trace section at once leaves a zero-length marker in the
                // system trace. Both calls sit on the same thread, as Trace requires.
                Trace.beginSection(str)
                Trace.endSection()
                Log.i("PerfMarker", "MARK $str")
            }
        }
    }
}
