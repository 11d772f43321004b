/*
 * A Runnable that carries out one of many small, unrelated tasks, chosen by `case`, and casts
 * `first` and `second` to the types that task expects. The tasks cover focus and visibility fixes,
 * PIN results, choosing a user ID from the database, backup restore, cloud sync outcomes, QR code
 * errors, saving the surface hot-swap probe, resolving a playlist URL and profile or playlist
 * selection. Some tasks start others: case 9 schedules case 6, case 16 posts case 17 to the UI
 * thread, and other tasks post or schedule `c_2`, `AppIntroTask`, `ClickRunnable` and
 * `FocusRetryRunnable`. Cases 11, 26, 28 and else read or write shared state on the objects they
 * are given, such as view-model maps, LiveData fields and the session.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.l_2
import androidx.media3.exoplayer.audio.c_2
import androidx.recyclerview.widget.RecyclerView
import app.auth.ActiveUserResolver
import app.auth.EpisodeDaoImpl
import app.auth.ErrorReporter
import app.auth.PinResult
import app.auth.PlaylistLoadCallback
import app.auth.SessionManager
import app.dialog.AppDialog
import app.common.BackupSummary
import app.common.TaskSlot
import app.deletion.DeleteCooldown
import app.fonts.FontCallback
import app.futures.AsyncJobImpl
import app.futures.PendingState
import app.onboarding.AppIntroTask
import app.onboarding.BooleanFlag
import app.onboarding.M3UTaskParams
import workmodel.DownloadResult
import app.support.CommonUtils
import app.tmdb.ApiClient
import app.ui2.PinDialogState
import app.util.AppUtils
import app.util.MultiTypeHandler
import app.util.SurfaceHotSwapProbe
import app.work.DownloadListener
import app.work.DownloadManagerCore
import app.work.DownloadTask
import app.work.DownloadToken
import com.apollogroup.tvplayer.R
import com.google.firebase.database.DatabaseError
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel
import java.util.ArrayList
import java.util.Locale

/**
 * The constructor does no checking, so a `case` paired with operands of the wrong type only fails,
 * with a ClassCastException, when run() reaches its cast.
 */
class DispatchRunnable2(val first: Any?, val second: Any?, val case: Int) : Runnable {
    override fun run() {
        // Any number with no branch of its own, negative ones included, falls to the else branch,
        // which expects a ProfileSelectionViewModel and a PlaylistEntity.
        when (case) {
            0 -> {
                // Case 0 shows either the channel list or the empty view, depending on whether the
                // playlist has items. The safe calls skip any view that is null without an error.
                val h = first as ChannelListHolder
                val playlist = second as ArrayList<*>
                val player = h.playerActivity
                if (playlist.isEmpty()) {
                    player.channelList?.visibility = View.GONE

                    player.emptyView?.visibility = View.VISIBLE
                } else {
                    player.channelList?.visibility = View.VISIBLE

                    player.emptyView?.visibility = View.GONE
                    // The refresh runs only on the non-empty path, after the list has been made
                    // visible.
                    player.refreshChannelList()
                }
            }
            1 -> {
                // Case 1 casts `second` only when `first` is disabled, so `second` can be any
                // value while `first` is enabled.
                val layout = first as LinearLayout
                if (layout.isEnabled) {
                    layout.requestFocus()
                } else {
                    (second as LinearLayout).requestFocus()
                }
            }
            2 -> {
                // Case 2 dismisses the keyboard only if the field has lost focus by the time this
                // runs, so a field that was refocused in the meantime keeps its keyboard.
                val actvt = second as CustomGroupManagementActivity
                val editField = first as EditText
                if (!editField.isFocused) {
                    actvt.dismissKeyboard(false, false, editField)
                }
            }
            3 -> {
                val activity = first as SubscriptionActivity
                // Case 3 checks the activity before it touches the dialog, so nothing is focused
                // once the activity is finishing or destroyed. The argument -1 is the value of
                // DialogInterface.BUTTON_POSITIVE.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val dialog = second as AppDialog
                    dialog.getButton(-1).requestFocus()
                }
            }
            // Kinds 4 and 14 (serial executor slot release), 8 (font callback), 12, 13 and 15 (download listeners, job cancel, recovery dispatch): library-internal members, no project caller, dropped.
            5 -> {
                // Case 5 gives the field focus only if it does not already have it, then always
                // hands the field to the fragment's requestFieldFocus.
                val edit = first as EditEpgSourceDialogFragment
                val field = second as EditText
                if (!field.isFocused) {
                    field.requestFocus()
                }
                edit.requestFieldFocus(field)
            }
            6 -> {
                // Case 6, scheduled by case 9 on success, hides the keyboard first and dismisses
                // the dialog only while it is showing, so a dialog that is already closed is not
                // dismissed a second time.
                val edittxt = first as EditText
                CommonUtils.hideKeyboard(edittxt)
                val pinDialog = second as AppDialog
                if (pinDialog.isShowing) {
                    pinDialog.dismiss()
                }
            }
            7 -> {
                // Case 7 does nothing once the activity is finishing or destroyed. `second` may be
                // null, and then it goes straight to the fallback below.
                val l = first as FragmentActivity
                if (!l.isFinishing && !l.isDestroyed) {
                    val v = second as View?
                    var ok = false
                    if (v != null) {
                        try {
                            if (v.isShown && v.isFocusable) {
                                v.requestFocus()
                                // The request only counts as a success if the view, or one of its
                                // descendants, actually holds focus afterwards; a request that is
                                // ignored moves on to the fallback.
                                ok = v.hasFocus()
                            }
                        } catch (e: Exception) {
                            // Ignorer les erreurs de focus sur la vue
                        }
                    }
                    if (!ok) {
                        // The fallback tries the content root first and the window's decor view
                        // second.
                        val content = l.findViewById<View>(android.R.id.content)
                        if (content != null) {
                            content.requestFocus()
                        } else if (l.window != null) {
                            l.window.decorView.requestFocus()
                        }
                    }
                }
            }
            9 -> {
                // Case 9 handles the outcome of a PIN check and does nothing once the activity is
                // finishing.
                val s = first as PinDialogState
                val h = s.activity


                if (!h.isFinishing) {
                    val evt = second as l_2
                    val states = s.flags
                    val finished = evt.a


                    val edText = s.pinField
                    val customDialog = s.dialog
                    val okButton = s.button


                    // When `finished` is true, the flags and the case 6 close are used; otherwise
                    // the result is read from the event and reported.
                    if (finished) {
                        // flags[0] is set before the close is scheduled. The same array goes to
                        // ClickRunnable on the failure path, so both paths share it.
                        states[0] = true

                        // The close is a case 6 runnable built from this state's field and dialog,
                        // passed to the state's delayed runner along with the OK button.
                        s.delayedRunner.schedule(DispatchRunnable2(edText, customDialog, 6), okButton)

                    } else {
                        // The button is enabled again only on the failure path, so the user can
                        // retry; on success it is left as it is.
                        okButton.isEnabled = true
                        val result = evt.b as PinResult

                        // Delegate error handling to PinVerifier,
                        // fall back to simple Toasts if the verifier is unavailable.
                        val v = s.verifier
                        if (v != null) {
                            // When a verifier exists, it receives the result, a ClickRunnable
                            // (case 12) built from the same flags, field and dialog, and the
                            // button and field.
                            v.handleResult(result, ClickRunnable(states, edText, customDialog, 12), okButton, edText)
                        } else {
                            // Without a verifier, NOT_CONFIGURED and INACTIVE show long toasts.
                            // INCORRECT puts an inline error on the field and shows a short toast.
                            // Any other value shows a generic long toast.
                            when (result) {
                                PinResult.NOT_CONFIGURED ->
                                    AppUtils.makeToast(h, h.getString(R.string.error_pin_not_configured), Toast.LENGTH_LONG).show()
                                PinResult.INACTIVE ->
                                    AppUtils.makeToast(h, h.getString(R.string.error_pin_inactive), Toast.LENGTH_LONG).show()
                                PinResult.INCORRECT -> {
                                    edText.error = h.getString(R.string.error_pin_incorrect)
                                    AppUtils.makeToast(h, h.getString(R.string.error_pin_incorrect), Toast.LENGTH_SHORT).show()
                                }
                                else ->
                                    AppUtils.makeToast(h, h.getString(R.string.error_pin_generic), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }

            10 -> {
                // Case 10 passes the exception message, which may be null, to the reporter
                // unchanged, with false.
                val r = first as ErrorReporter
                val e = second as Exception

                val msg = e.message

                // Report the error through the error reporter
                r.report(msg, false)
            }
            11 -> {
                // Case 11 picks the first user with a positive ID that has a PIN, then the first
                // positive ID, then 0. Example: IDs [0, 5, 7] with a PIN only on 7 gives 7; with
                // no PINs it gives 5; an empty list gives 0.
                val h = first as ActiveUserResolver
                var uid = 0L

                // Lecture DB hors du main thread
                try {
                    val c = h.context as Context
                    // A null database makes `!!` throw. That exception is caught like any other,
                    // leaving uid at 0, and the result is still posted afterwards.
                    val usrDB = AppDatabase.getInstance(c)!!
                    @Suppress("UNCHECKED_CAST")
                    val rawUsrDB = usrDB.getUserDao().getAll() as List<UserEntity?>

                    for (userEntity in rawUsrDB) {
                        val userId = userEntity?.userId ?: continue
                        // IDs of 0 or below, and null entries, are never chosen by either pass.
                        if (userId <= 0L) continue

                        if (h.hasPin(userId)) {
                            uid = userId
                            break
                        }
                    }

                    // The second pass runs only if the PIN pass found nothing.
                    if (uid <= 0L) {
                        uid = rawUsrDB
                            .firstOrNull { it?.userId?.let { id -> id > 0L } == true }
                            ?.userId ?: 0L
                    }

                } catch (_: Exception) {
                    // erreurs ignorées : uid reste à 0
                }

                // Retour via le handler
                (h.handler as Handler).post(c_2(second as PlaylistLoadCallback, uid, 6))
            }





            16 -> {
                // Case 16 restores the backup from the URI using the application context. On
                // success it posts case 17 with the summary to the UI thread. Any Exception is
                // logged and posts AppIntroTask case 8 instead. Throwables that are not Exceptions
                // are not caught.
                val uri = second as Uri
                val activity = first as AppIntroActivity
                try {
                val summary = AppUtils.restoreBackup(activity.applicationContext, uri)
                activity.runOnUiThread(DispatchRunnable2(activity, summary, 17))
                } catch (t: Exception) {
                Log.e("AppIntroActivity", "Backup restore failed", t)
                activity.runOnUiThread(AppIntroTask(activity, 8))
                }


            }
            17 -> {

                val activity = first as AppIntroActivity
                // The session is created lazily, so case 17 works even if the activity has not set
                // one yet.
                if (activity.activeSession == null) {
                    activity.activeSession = SessionManager.getInstance(activity.applicationContext)
                }
                val curUserId = activity.activeSession!!.getActiveUserId()
                val curPlaylistId = activity.activeSession!!.getActivePlaylistId()
                val summary = second as BackupSummary

                // The restored IDs are used only when either current ID is -1 and both restored
                // IDs are set. Example: current 4/-1 with restored 9/12 sets 9/12, replacing user
                // 4. Current 4/3 is left untouched.
                if (curUserId == -1L || curPlaylistId == -1L) {
                    val restoredUserId = summary.userId
                    val restoredPlaylistId = summary.playlistId
                    if (restoredUserId != -1L && restoredPlaylistId != -1L) {
                        activity.activeSession!!.setActiveUserAndPlaylist(restoredUserId, restoredPlaylistId)
                    }
                }

                // The progress message is filled with the table count and 0, then the loading
                // modal is hidden right after.
                activity.updateLoadingMessage(
                    activity.getString(
                        R.string.restore_progress_tables,
                        summary.tableCount,
                        0
                    )
                )
                activity.hideLoadingModal()

                AppUtils.makeToastFromResource(
                    activity,
                    R.string.restore_success_simple,
                    android.widget.Toast.LENGTH_LONG
                ).show()

                // CLEAR_TASK together with NEW_TASK restarts the app at the splash screen in a
                // fresh task, and finishAffinity closes the activities that remain in this one.
                val intent = Intent(activity, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                activity.finishAffinity()
            }
            18 -> {
                // Case 18 reports a failed cloud import in the fragment status and in a toast,
                // then resets the onboarding flow state.
                val e = second as Exception
                val activity = first as AppIntroActivity
                Log.w("AppIntroActivity", "[CLOUD SYNC] import failed", e)
                activity.connectionMenuFragment?.showCloudSyncStatus(activity.getString(R.string.cloud_sync_error_generic), false)
                AppUtils.makeToastFromResource(activity, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                // The same four resets appear in both failure paths of case 19; change all three
                // copies together.
                activity.userSetupPending = false
                activity.lastSyncTimestamp = -1L
                activity.lastProgressTimestamp = -1L
                activity.xtreamFlowActive = false
            }

            19 -> {
                val activity = first as AppIntroActivity
                Log.d("AppIntroActivity", "[CLOUD SYNC] import success")
                activity.connectionMenuFragment?.showCloudSyncStatus(activity.getString(R.string.cloud_sync_import_success), true)
                // A null `second` is turned into -1, which is then treated as no playlist.
                val playlistIdIn = second as Long? ?: -1L

                try {
                    val playlistId = playlistIdIn
                    if (playlistId == -1L) {
                        Log.w("AppIntroActivity", "[CLOUD SYNC] import success but no active playlist resolved")
                        AppUtils.makeToastFromResource(activity, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                        activity.userSetupPending = false
                        activity.lastSyncTimestamp = -1L
                        activity.lastProgressTimestamp = -1L
                        activity.xtreamFlowActive = false
                    } else {
                        // On success, the playlist ID is passed to executeInBackground inside a
                        // `c_2` with 8. Only exceptions thrown while starting it are caught below.
                        activity.executeInBackground(c_2(activity, playlistId, 8))
                    }
                } catch (ex: Exception) {
                    Log.w("AppIntroActivity", "[CLOUD SYNC] failed to start LoadM3UTask after import", ex)
                    AppUtils.makeToastFromResource(activity, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                    activity.userSetupPending = false
                    activity.lastSyncTimestamp = -1L
                    activity.lastProgressTimestamp = -1L
                    activity.xtreamFlowActive = false
                }
            }

            20 -> {
                // Case 20 shows the loading dialog before it creates the task and starts the
                // import service, so a failure at any step can hide the dialog in the catch.
                val params = second as M3UTaskParams
                val activity = first as AppIntroActivity

                try {
                    activity.showLoadingDialog()
                    // The task is stored on the activity before the import service starts. An
                    // exception anywhere in this block is logged, hides the loading dialog,
                    // clears the stored task and is shown as a toast.
                    activity.m3uLoadTask = BooleanFlag(activity)
                    activity.startPlaylistImportService(params.url)
                    // The task is read back from the field that was just set and is run with the
                    // same params whose URL started the service.
                    activity.m3uLoadTask!!.execute(params)
                } catch (ex: Exception) {
                    Log.e("AppIntroActivity", "[CLOUD SYNC] ERROR executing LoadM3UTask", ex)
                    activity.hideLoadingModal()
                    activity.m3uLoadTask = null
                    AppUtils.makeToastFromResource(activity, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                }
            }

            21 -> {
                // Case 21 calls finishEpgLoad only if the dialog is still showing, so a dialog
                // closed some other way before this runs does not finish the EPG load.
                val activity = first as AppIntroActivity
                val mAlertDialog = second as AppDialog
                if (mAlertDialog.isShowing) {
                    Log.d("AppIntroActivity", "Auto-closing dialog after 3 seconds")
                    mAlertDialog.dismiss()
                    activity.finishEpgLoad()
                }
            }
            22 -> { // database error while waiting for the QR code
                // Case 22 requires the handler's target to be a ConnectionMenuSlideFragment. The
                // status text is updated even when there is no onboarding activity; the error
                // itself is shown only when there is one.
                with((first as MultiTypeHandler).target as ConnectionMenuSlideFragment) {
                    if (this.qrStatusText != null) {
                        this.qrStatusText!!.setText(R.string.qr_status_error)
                    }
                    this.onboardingActivity?.let { activity : AppIntroActivity ->
                        val databaseError = second as DatabaseError
                        // The database error's message is formatted into the localized string.
                        var errorMessage = getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees, databaseError.message)
                        // Example: qrState 3 appends " (Attempts used up: 3/3)". Values below 3
                        // add nothing.
                        if (this.qrState >= 3) {
                            errorMessage = errorMessage + " (Attempts used up: " + this.qrState + "/3)"
                        }
                        activity.showQrCodeError(
                            errorMessage
                        )
                    }
                }
            }


            23 -> { // QR code data could not be processed
                // Case 23 skips everything when the fragment has no onboarding activity. A null
                // exception message is concatenated as the text "null".
                val handler = first as MultiTypeHandler
                val fragment = handler.target as ConnectionMenuSlideFragment
                val activity = fragment.onboardingActivity
                if (activity != null) {
                    val ex = second as Exception
                    activity.showQrCodeError(
                        "Error processing QR code data: " + ex.message
                    )
                }
            }

            24 -> {
                // Case 24 runs the probe, caches the signature and result in memory, saves them,
                // and clears `probeRunning` last, so other code sees the probe as running until
                // the cache and preferences are written.
                val signature = first as String
                val newResult = SurfaceHotSwapProbe.runProbe()
                SurfaceHotSwapProbe.cachedSignature = signature
                SurfaceHotSwapProbe.cachedResult = newResult
                val clrs = second as Context
                val prefs = clrs.getSharedPreferences(
                    "output_surface_hot_swap_probe",
                    Context.MODE_PRIVATE
                )
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. Schema version 1 is saved alongside the signature and the result.
                prefs.edit()
                    .putString(
                        "device_signature",
                        signature
                    )
                    .putInt("schema_version", 1)
                    .putBoolean("supports_swap", newResult)
                    .apply()

                Log.i(
                    "HotSwapProbe",
                    "Hot-swap probe finished: " + (if (newResult) "supported" else "unsupported") +
                            " for " + signature
                )
                SurfaceHotSwapProbe.probeRunning.set(false)
            }

            25 -> {
                // Case 25 focuses row 0 if its view holder is bound. Otherwise it scrolls to the
                // top and posts a FocusRetryRunnable (17) to try again after layout. Any
                // exception, including a failed cast of `items`, is swallowed.
                val h = first as RowFocusHelper
                val recycler = second as RecyclerView
                try {
                    val hiters = h.items as ArrayList<*>

                    if (hiters.size > 0) {
                        // Get first item
                        val firstItemViewHolder = recycler.findViewHolderForAdapterPosition(0)

                        if (firstItemViewHolder != null) {
                            // Item is at position 0 - give focus
                            firstItemViewHolder.itemView.requestFocus()
                        } else {
                            recycler.scrollToPosition(0)
                            recycler.post(FocusRetryRunnable(recycler, 17))
                        }
                    }
                } catch (e: Exception) {
                    // Silent catch for recycler operations
                }
            }

            26 -> {
                // Case 26 publishes a URL for one playlist. Playlists that are in delete cooldown,
                // already refreshing, or missing from `playlistEntries` are skipped before any
                // state changes.
                val viewModel = first as PlaylistManagementViewModel
                val playlist = second as PlaylistEntity

                if (DeleteCooldown.isCoolingDown(playlist.playlistId)) return

                // Skip if a refresh is already running for this playlist.
                if (playlist.playlistId in viewModel.inFlightIds) return

                val entry = viewModel.playlistEntries[playlist.playlistId] ?: return
                // Fingerprint of the fields that determine the resolved URL; the password
                // only enters it as a hash.
                val fingerprint = run {
                    // Example: type " Id ", server "srv ", user "u" and password "p" give
                    // "id|srv|u|70", because "p".hashCode() is 112, which is hex 70.
                    val type = playlist.type?.trim()?.lowercase(Locale.ROOT) ?: ""
                    val server = playlist.serverUrl?.trim() ?: ""
                    val user = playlist.username?.trim() ?: ""
                    val password = playlist.password ?: ""
                    "$type|$server|$user|${Integer.toHexString(password.hashCode())}"
                }
                // put stores the new fingerprint and returns the previous one, which is null on
                // the first call for a playlist.
                val previousFingerprint = viewModel.lastFingerprints.put(playlist.playlistId, fingerprint)
                // First call (null) is never a change. On a change, drop the resolved URL
                // together with its expiry.
                val storedExpiry = viewModel.failureBackoff
                val resolvedUrls = viewModel.expirationCache
                if (previousFingerprint != null && previousFingerprint != fingerprint) {
                    resolvedUrls.remove(playlist.playlistId)
                    storedExpiry.remove(playlist.playlistId)
                }

                // A non-blank cached URL is published at once, without checking its expiry.
                val cachedUrl = resolvedUrls[playlist.playlistId] as String?
                if (!cachedUrl.isNullOrBlank()) {
                    viewModel.publishState(cachedUrl, entry.enabled, playlist.playlistId)
                    return
                }

                // Check if the resolved URL from ApiClient has expired
                val expiry = storedExpiry[playlist.playlistId] as Long?
                val now = System.currentTimeMillis()
                // A future expiry acts as a backoff window. Example: a failure at time t sets
                // t+600000 ms, so a call five minutes later publishes the fallback, while a call
                // eleven minutes later tries to log in again.
                if (expiry != null && expiry > now) {
                    // Use the stored resolved URL if any, else the default one
                    val currentUrl = resolvedUrls[playlist.playlistId] as String? ?: entry.name
                    viewModel.publishState(currentUrl, entry.enabled, playlist.playlistId)
                } else {
                    // Otherwise, perform the ApiClient login asynchronously
                    if ("id" == playlist.type && playlist.serverUrl != null && playlist.username != null && playlist.password != null &&
                        !playlist.serverUrl!!.isEmpty() && !playlist.username!!.isEmpty()) {
                        // Prevent duplicate concurrent login requests for this playlist.
                        viewModel.inFlightIds.add(playlist.playlistId)

                        try {
                            // Completion goes to ResultConsumer with the view model, entry, ID and
                            // client. Here, the in-flight mark is removed only when the call fails
                            // synchronously.
                            val client = ApiClient(playlist.serverUrl!!, playlist.username!!, playlist.password!!)
                            client.login()
                                .whenComplete(ResultConsumer(viewModel, entry, playlist.playlistId, client))
                        } catch (ex: Exception) {
                            // Synchronous failure: back off for 10 minutes and fall back
                            // to the stored or default address.
                            storedExpiry[playlist.playlistId] = System.currentTimeMillis() + 10 * 60 * 1000L
                            val fallbackUrl = resolvedUrls[playlist.playlistId] as String? ?: entry.name
                            viewModel.publishState(fallbackUrl, entry.enabled, playlist.playlistId)
                            viewModel.inFlightIds.remove(playlist.playlistId)
                        }
                    } else {
                        // Fallback to the default URL
                        val m3uUrl = entry.name

                        // Playlists that do not log in store the entry name as their resolved URL
                        // and clear their expiry, so a non-blank name is served from the cache on
                        // the next call.
                        resolvedUrls[playlist.playlistId] = m3uUrl
                        storedExpiry.remove(playlist.playlistId)
                        viewModel.publishState(m3uUrl, entry.enabled, playlist.playlistId)
                    }
                }
            }
            27 -> {
                // Case 27 passes the list snapshot unchanged to writeOrder.
                val vswapCacheLister = first as PlaylistManagementViewModel   // le récepteur
                val snapshot = second as List<*>
                vswapCacheLister.writeOrder(snapshot)
            }
            28 -> {
                // Case 28 looks up the user's playlists. None posts an error string. Exactly one
                // updates the session and posts true to selectedUser. More than one posts the user
                // ID and the list for the user to choose. Any exception posts a generic error.
                val user = second as UserEntity
                val vmole = first as ProfileSelectionViewModel
                val lbd = vmole.mutablePlaylist
                try {
                    val playlists = vmole.playlistDao.findByUserId(user.userId)
                    if (playlists.isEmpty()) {
                        lbd.postValue(vmole.getStringById(R.string.profile_selection_error_user_has_no_playlist))

                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val playlistList: List<PlaylistEntity> = ArrayList(playlists) as List<PlaylistEntity>
                        if (playlistList.size == 1) {
                            // The single element is asserted non-null with `!!`; a null element
                            // throws and is handled by the catch below.
                            val unique = playlistList[0]!!
                            vmole.updateSession(user.userId, unique.playlistId)
                            vmole.selectedUser.postValue(true)

                        } else {
                            vmole.playlists.postValue(user.userId)
                            vmole.profiles.postValue(playlistList)
                        }
                    }
                } catch (ex: Exception) {
                    Log.e(
                        "ProfileSelectionVM",
                        "Erreur lors de la sélection du profil",
                        ex
                    )
                    lbd.postValue(vmole.getStringById(R.string.profile_selection_error_select_profile_generic))

                }
            }
            else -> {
                // The else branch activates a playlist only when there is an active user (not -1)
                // who owns it. In that case it sets the active playlist ID before calling
                // pullAfterActivation. Every other outcome posts an error string.
                val playlist = second as PlaylistEntity
                val vmolp = first as ProfileSelectionViewModel
                val repository = vmolp.profileRepository
                val lbp = vmolp.mutablePlaylist
                try {
                    val currentUserId = repository.getActiveUserId()
                    if (currentUserId == -1L) {
                        lbp.postValue(vmolp.getStringById(R.string.profile_selection_error_no_active_user))
                    } else if (playlist.userOwnerId != currentUserId) {
                        lbp.postValue(vmolp.getStringById(R.string.profile_selection_error_playlist_wrong_user_active))
                    } else {
                        repository.setActivePlaylistId(playlist.playlistId)
                        vmolp.pullAfterActivation(currentUserId, playlist.playlistId)
                    }
                } catch (ex: Exception) {
                    Log.e(
                        "ProfileSelectionVM",
                        "Erreur lors du changement de playlist",
                        ex
                    )
                    lbp.postValue(vmolp.getStringById(R.string.profile_selection_error_change_playlist))
                }
            }
        }
    }
}
