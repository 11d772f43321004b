/*
 * Handles a dialog button press in one of several ways, chosen by the integer `action` given at
 * construction, with `target` cast to whatever object that action needs. Most branches act
 * directly: they clear saved search history, forward the click and dismiss, store the pressed
 * index, run a task, open the subscription screen, or restart the QR listener. Action 6 is the
 * long path. It reads stored remote-access data from the subscription manager, then either clears
 * access locally or sends a revoke request to the callable cloud function `revokeDeviceAccess`.
 * The reply from that call goes back to the manager through `TaggedHolder`.
 */
package app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.media3.exoplayer.analytics.a_2
import app.auth.SubscriptionManager
import app.bridge.TaggedHolder
import app.callbacks.CallbackAdapter
import app.lookup.AccessCodeError
import app.lookup.AccessCodeVerifier
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import kotlin.jvm.internal.Ref

/**
 * `target` has no fixed type; each `action` value casts it differently, so a listener built with a
 * mismatched pair throws ClassCastException on click.
 */
class ActionClickListener3(
    val target: Any,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                val activity = target as GlobalSearchActivity
                (activity.settings.primary as SharedPreferences).edit().putStringSet("search_keywords", HashSet()).apply()
                val history = activity.settings.second as MutableLiveData<List<String>>
                // The LiveData is reset too, so the visible history empties at once rather than
                // waiting for a reload from preferences.
                history.setValue(ArrayList())
            }

            1 -> {
                target as DialogInterface.OnClickListener
                // The wrapped listener runs first, and the dialog is closed only after it returns.
                target.onClick(dialog, which)
                dialog.dismiss()
            }

            2 -> {
                val fragment = target as PreferencesFragment
                // `requireContext` throws on a detached fragment, so a click that arrives after
                // detach does nothing.
                if (fragment.isAdded) {
                    try {
                        val context = fragment.requireContext()
                        fragment.startActivity(Intent(context, SubscriptionActivity::class.java))
                    } catch (_: ActivityNotFoundException) {
                        val context2 = fragment.requireContext()
                        AppUtils.makeToastFromResource(context2, R.string.cloud_sync_error_generic, 0)
                            .show()
                    }
                }
            }

            3 -> {
                val ref = target as IntArray
                // The array serves as a mutable one-slot holder that the creator reads back later;
                // for example, pressing the third item stores 2.
                ref[0] = which
            }

            4 -> {
                target as VideoPlayerTvTask
                VideoPlayerActivity_TV.hiddenControlIds
                target.run()
            }

            5 -> {
                target as Ref.IntRef
                CustomGroupManagementActivity.NO_FLAGS
                // Same idea as the array case, using `Ref.IntRef` as the holder.
                target.element = which
            }

            6 -> {
                val activity = target as SubscriptionActivity
                val mgr = activity.viewModel.subscriptionManager
                val loading = mgr.isRevoking
                // A null value counts as not busy; only an explicit true blocks a new revoke.
                if (loading.value != true) {
                    val w = mgr.currentDevice()
                    val prefs = mgr.prefs
                    val storedCode = prefs.getString("remotePremiumAccessCode", null)
                    val feedback = mgr.feedbackMessage
                    val ctx = mgr.context
                    if (w == null) {
                        feedback.postValue(ctx.getString(R.string.fire_revoke_device_unavailable))
                    } else {
                        val revokeWorker = w
                        // With no stored access code, nothing is sent to the server: access is
                        // cleared locally, state is refreshed and success is reported straight
                        // away.
                        if (storedCode.isNullOrEmpty()) {
                            mgr.clearRemoteAccess(true)
                            mgr.refreshState()
                            feedback.postValue(ctx.getString(R.string.fire_revoke_device_success))
                        } else {
                            // The owner UID comes from preferences first and then from the
                            // signed-in user; if both are empty the request still goes out, just
                            // without a `uid` field.
                            var uid = prefs.getString("remotePremiumOwnerUid", null)
                            if (uid.isNullOrEmpty()) {
                                val cached = SubscriptionManager.currentUserUid()
                                if (cached.isNullOrEmpty()) {
                                    Log.w(
                                        "SubscriptionManager",
                                        "Revoke requested without owner UID; proceeding unauthenticated"
                                    )
                                } else {
                                    uid = cached
                                }
                            }
                            // Sets the busy flag that the check above reads, so clicks that arrive
                            // once it is delivered are ignored while the request is pending.
                            loading.postValue(true)
                            val sourceWorker = revokeWorker.source as String
                            Log.d(
                                "SubscriptionManager",
                                "Revoke device access (deviceId=$sourceWorker, uid=$uid)"
                            )
                            val cb = TaggedHolder(mgr, 27)
                            val verifierL = mgr.accessCodeVerifier
                            // An empty device id fails with INVALID_FORMAT through the same
                            // callback a server reply would use, so no request is made.
                            if (TextUtils.isEmpty(sourceWorker)) {
                                cb.onRevokeResult(
                                    ResultWrapper(
                                        AccessCodeError.INVALID_FORMAT, null, false
                                    )
                                )
                            } else {
                                // `deviceId` is always sent, while `uid` and `code` are added only
                                // when non-empty; a code that normalizes to empty is left out.
                                val payload = HashMap<String, String?>()
                                if (!TextUtils.isEmpty(uid)) {
                                    payload["uid"] = uid
                                }
                                payload["deviceId"] = sourceWorker
                                val normalizedCode = AccessCodeVerifier
                                    .normalizeAccessCode(storedCode)
                                if (!TextUtils.isEmpty(normalizedCode)) {
                                    payload["code"] = normalizedCode
                                }
                                // Success and failure listeners both route back to `cb`, so the
                                // manager sees the outcome either way.
                                verifierL.functions
                                    .getHttpsCallable("revokeDeviceAccess")
                                    .call(payload)
                                    .addOnSuccessListener(CallbackAdapter(cb, 23))
                                    .addOnFailureListener(
                                        a_2(
                                            verifierL,
                                            cb,
                                            18
                                        )
                                    )
                            }
                        }
                    }
                }
            }

            7 -> {
                AppIntroActivity.HTTP_STATUS_PATTERN
                val activity = target as AppIntroActivity
                // Opening the subscription screen can fail if no activity resolves, so the user
                // gets a generic error toast instead of a crash.
                try {
                    activity.startActivity(
                        Intent(
                            activity, SubscriptionActivity::class.java
                        )
                    )
                } catch (_: ActivityNotFoundException) {
                    AppUtils.makeToastFromResource(
                        activity, R.string.cloud_sync_error_generic, 0
                    ).show()
                }
            }

            8 -> {
                val fragment = target as ConnectionMenuSlideFragment
                // Dismissed before reactivating, so the QR listener resumes only once the dialog
                // is gone.
                dialog.dismiss()
                fragment.reactivateQrListener()
            }

            else -> {
                // Every action value outside 0–8 lands here.
                val activity = target as Activity
                activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
            }
        }
    }

}
