/*
 * Routes callbacks from AndroidX, Play services sign-in, Firebase tasks and window-insets APIs to
 * screens and helpers. Three of the handlers branch on kind, and the rest ignore it and cast
 * target directly. The dispatcher keeps no state of its own. Every flag it reads or writes lives
 * on the target, such as the keyboard-visibility and pending-focus flags used to restore focus
 * after the keyboard closes. The playlist picker builds its whole dialog in code. It gathers one
 * schedule copy per playlist into a map that is handed to the OK listener.
 */
package app.ui

import androidx.activity.result.ActivityResult as ActivityOutcome
import androidx.activity.result.ActivityResultCallback as ResultCallback
import app.dialog.AlertDialogBuilder
import app.dialog.AppDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.auth.SubscriptionManager
import com.apollogroup.tvplayer.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctionsException
import com.albevo.wave_iptv.LoginActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import androidx.core.content.ContextCompat
import app.ui2.DialogUtils
import app.ui2.EpgFragmentViewRunnable
import app.customgroup.FocusRunnable
import androidx.core.util.Consumer as ResultConsumer
import android.widget.Toast as ToastHelper
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsSnapshot
import java.util.HashMap
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Each method casts target to the type its kind expects. A target of the wrong type throws
 * ClassCastException. Project code constructs it as (target, kind); the batch kinds (14 channels,
 * 15 series, 16 episodes, 17 films) only carry their DAO, which M3uPlaylistUpdater.insertBatches
 * reads from target by kind.
 * Library members dropped (no project caller): uploadBatch (transport upload), attachCompleter
 * (Deferred as ListenableFuture), execute (event-store kinds 19-21 and the flush task).
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : ResultConsumer<Any?>, OnCompleteListener<Any?>, Marker3, OnFailureListener, InsetsListener,
    ResultCallback<ActivityOutcome> {
    /**
     * Kinds 1 and 2 forward obj unchanged to the target callback. Every other kind ignores obj and
     * only shows the search-error toast, which needs target to be an AppRepositories for its
     * context.
     */
    override fun accept(obj: Any?) {
        when (kind) {
            1 -> (target as EpgItemCallback).invoke(obj)
            2 -> (target as EpgResultCallback).invoke(obj)
            else -> {
                val context = (target as AppRepositories).context
                ToastHelper.makeText(context, context.getString(R.string.toast_erreur_lors_de_la_recherche_de_la_chaine), 0).show()
            }
        }
    }

    /**
     * Shows a dialog with an enable checkbox and an update time for each playlist. When the
     * fragment is not added, is detached or has no context, the method returns before touching any
     * view, so a late call does nothing.
     */
    fun showPlaylistPicker(list: List<PlaylistEntity>) {
        val fragment = target as PlaylistSettingsFragment
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }
        val context = fragment.context ?: return
        // An empty list opens no dialog. The method shows an error, turns multi off and
        // active-only on, then refreshes the auto-update section.
        if (list.isEmpty()) {
            ToastHelper.makeText(context, fragment.getString(R.string.error_aucune_playlist_trouvee), 0).show()
            // suppressListeners is set only around the two programmatic isChecked changes and is
            // cleared before updateAutoUpdateVisibility runs.
            fragment.suppressListeners = true
            val multiSwitch = fragment.multiSwitch
            if (multiSwitch != null) {
                multiSwitch.isChecked = false
            }
            val activeOnlySwitch = fragment.activeOnlySwitch
            if (activeOnlySwitch != null) {
                activeOnlySwitch.isChecked = true
            }
            fragment.suppressListeners = false
            fragment.updateAutoUpdateVisibility(true, false)
            return
        }
        // These dp sizes are converted once and reused for the padding and margins below.
        val outerPadding = PlaylistSettingsFragment.dpToPx(context, 20.0f)
        val spacing = PlaylistSettingsFragment.dpToPx(context, 12.0f)
        val rowPadding = PlaylistSettingsFragment.dpToPx(context, 16.0f)
        val root = LinearLayout(context)
        root.orientation = 1
        root.setPadding(outerPadding, outerPadding, outerPadding, outerPadding)
        root.clipToPadding = false
        val textView3 = TextView(context)
        textView3.text = fragment.getString(R.string.ui_auto_update_multi_dialog_title)
        textView3.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_primary))
        textView3.setTextSize(2, 20.0f)
        textView3.setTypeface(textView3.typeface, 1)
        textView3.gravity = 1
        val layoutParams = LinearLayout.LayoutParams(-1, -2)
        layoutParams.bottomMargin = PlaylistSettingsFragment.dpToPx(context, 8.0f)
        root.addView(textView3, layoutParams)
        val textView4 = TextView(context)
        textView4.text = fragment.getString(R.string.ui_auto_update_multi_dialog_subtitle)
        textView4.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_secondary))
        textView4.setTextSize(2, 14.0f)
        textView4.gravity = 1
        val layoutParams2 = LinearLayout.LayoutParams(-1, -2)
        layoutParams2.bottomMargin = spacing
        root.addView(textView4, layoutParams2)
        val scrollView = ScrollView(context)
        scrollView.isFillViewport = true
        scrollView.overScrollMode = 1
        scrollView.clipToPadding = false
        val size = list.size
        val screenHeight = context.resources.displayMetrics.heightPixels
        val minHeight = PlaylistSettingsFragment.dpToPx(context, 120.0f)
        // Worked example at 1px per dp on a 1080px-high screen: 3 playlists give 3*62=186, which
        // is below both 460 and round(453.6)=454 and above the 120 floor, so the list is 186px
        // tall. 20 playlists are cut to 7 rows, giving 434px. The max(1, ...) and the 120dp floor
        // keep the area from collapsing.
        val rowHeight = PlaylistSettingsFragment.dpToPx(context, 62.0f)
        // Height fits up to 7 rows, capped by 460dp and 42% of the screen height
        val scrollHeight = max(minHeight, min(min(PlaylistSettingsFragment.dpToPx(context, 460.0f), Math.round(screenHeight * 0.42f)), max(1, min(size, 7)) * rowHeight))
        val layoutParams3 = LinearLayout.LayoutParams(-1, scrollHeight)
        layoutParams3.bottomMargin = spacing
        scrollView.layoutParams = layoutParams3
        val linearLayout2 = LinearLayout(context)
        linearLayout2.orientation = 1
        linearLayout2.setPadding(0, 0, 0, 0)
        // map holds one schedule per playlistId and goes to the OK listener. A duplicate
        // playlistId overwrites the earlier entry in map, though both rows are still drawn.
        val map = HashMap<Long, AutoUpdateSchedule>()
        // arrayList keeps only the first row's checkbox and time view. arrayList2 is cleared and
        // refilled on every row, so it ends with the last row's pair. Both lists go to the dismiss
        // listener together with the scroll view and both buttons.
        val arrayList = ArrayList<View>()
        val arrayList2 = ArrayList<View>()
        for (playlistEntity in list) {
            val playlistId = playlistEntity.playlistId
            // The cached schedule is copied, so the checkbox, name, row and time listeners, which
            // all receive the copy, never change the cached object itself. A playlist without a
            // cache entry starts disabled at 04:00.
            var schedule = fragment.valueCache[playlistId] as AutoUpdateSchedule?
            if (schedule != null) {
                val copy = AutoUpdateSchedule()
                copy.enabled = schedule.enabled
                copy.hour = schedule.hour
                copy.minute = schedule.minute
                schedule = copy
            } else {
                val defaults = AutoUpdateSchedule()
                defaults.enabled = false
                defaults.hour = 4
                defaults.minute = 0
                schedule = defaults
            }
            playlistEntity.name
            map[playlistId] = schedule
            val linearLayout4 = LinearLayout(context)
            linearLayout4.orientation = 0
            linearLayout4.setBackgroundResource(R.drawable.checkbox_background_selector)
            val halfPadding = rowPadding / 2
            linearLayout4.setPadding(rowPadding, halfPadding, rowPadding, halfPadding)
            linearLayout4.gravity = 16
            val layoutParams4 = LinearLayout.LayoutParams(-1, -2)
            layoutParams4.bottomMargin = PlaylistSettingsFragment.dpToPx(context, 8.0f)
            linearLayout4.layoutParams = layoutParams4
            val checkBox = CheckBox(context)
            checkBox.id = View.generateViewId()
            checkBox.isChecked = schedule.enabled
            checkBox.isFocusable = true
            checkBox.isFocusableInTouchMode = true
            // The checkbox listener is bound to this row's schedule copy, so toggling it only
            // affects that playlist's entry in map.
            checkBox.setOnCheckedChangeListener(CheckedChangeListener(schedule, 3))
            linearLayout4.addView(checkBox)
            val textView5 = TextView(context)
            textView5.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f)
            textView5.text = playlistEntity.name
            textView5.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_primary))
            textView5.setTextSize(2, 16.0f)
            textView5.isFocusable = false
            textView5.isFocusableInTouchMode = false
            // The name text and the whole row get RowClickListeners bound to the same schedule and
            // checkbox, differing only in the last argument.
            textView5.setOnClickListener(RowClickListener(schedule, checkBox, 0))
            linearLayout4.addView(textView5)
            val timeView = TextView(context)
            timeView.id = View.generateViewId()
            val hour = schedule.hour
            val minute = schedule.minute
            val locale = Locale.getDefault()
            val formatArgs = arrayOf<Any>(hour, minute)
            // The time uses the default locale with two-digit padding, e.g. hour 4 and minute 0
            // give 04:00.
            timeView.text = String.format(locale, "%02d:%02d", *formatArgs)
            timeView.setBackgroundResource(R.drawable.time_selector_background)
            val thirdPadding = rowPadding / 3
            timeView.setPadding(halfPadding, thirdPadding, halfPadding, thirdPadding)
            timeView.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_primary))
            timeView.setTextSize(2, 15.0f)
            timeView.isFocusable = true
            timeView.isFocusableInTouchMode = true
            // The time view passes itself to its listener along with the schedule copy, so that
            // listener can work on this row's text and schedule.
            timeView.setOnClickListener(ButtonClickListener(4, fragment, context, schedule, timeView))
            linearLayout4.addView(timeView)
            linearLayout4.setOnClickListener(RowClickListener(schedule, checkBox, 1))
            if (arrayList.isEmpty()) {
                arrayList.add(checkBox)
                arrayList.add(timeView)
            }
            arrayList2.clear()
            arrayList2.add(checkBox)
            arrayList2.add(timeView)
            linearLayout2.addView(linearLayout4)
        }
        scrollView.addView(linearLayout2)
        root.addView(scrollView)
        val linearLayout5 = LinearLayout(context)
        linearLayout5.orientation = 0
        linearLayout5.gravity = 8388629
        linearLayout5.isFocusable = false
        val button2 = Button(context)
        button2.text = fragment.getString(R.string.btn_annuler)
        button2.id = View.generateViewId()
        button2.isFocusable = true
        button2.isFocusableInTouchMode = true
        // Both buttons are made focusable and styled the same way, and OK gets a 10dp left margin
        // to separate it from Cancel.
        DialogUtils.styleButton(button2)
        linearLayout5.addView(button2, LinearLayout.LayoutParams(-2, -2))
        val button3 = Button(context)
        button3.text = fragment.getString(R.string.btn_ok)
        button3.id = View.generateViewId()
        button3.isFocusable = true
        button3.isFocusableInTouchMode = true
        DialogUtils.styleButton(button3)
        val layoutParams5 = LinearLayout.LayoutParams(-2, -2)
        layoutParams5.leftMargin = PlaylistSettingsFragment.dpToPx(context, 10.0f)
        linearLayout5.addView(button3, layoutParams5)
        root.addView(linearLayout5, LinearLayout.LayoutParams(-1, -2))
        // requireContext cannot fail here, because the method already returned when
        // fragment.context was null.
        val dialogContext = fragment.requireContext()
        val builderView: AlertDialogBuilder = AlertDialogBuilder(dialogContext, R.style.AlertDialogTheme).setView(root)
        // The one-element array exists before the dialog so the Cancel and OK listeners, built
        // before create(), can reach the dialog once slot 0 is filled just before show().
        val firstArray = arrayOfNulls<AppDialog>(1)
        button2.setOnClickListener(com.google.android.material.datepicker.l_2(firstArray, 12))
        // OK receives the whole map of schedule copies plus the dialog holder. Cancel receives
        // only the holder, so the copies are simply dropped.
        button3.setOnClickListener(ButtonClickListener(6, fragment, map, context, firstArray))
        val dialogDismissListener = DialogDismissListener(fragment, scrollView, arrayList, arrayList2, button2, button3)
        val appDialog: AppDialog = builderView.create()
        DialogUtils.setupAlertDialog(appDialog, dialogDismissListener)
        // Besides Cancel, the back key and touches outside the dialog also close it.
        appDialog.setCancelable(true)
        appDialog.setCanceledOnTouchOutside(true)
        firstArray[0] = appDialog
        appDialog.show()
    }

    /**
     * Forwards the episode index unchanged to the target activity.
     */
    fun selectEpisode(i: Int) {
        val serieDetailsActivity = this.target as SerieDetailsActivity
        serieDetailsActivity.selectEpisode(i)
    }

    /**
     * Handles the Google sign-in activity result. When the target has no cloudSyncViewModel, no
     * sign-in state is changed.
     */
    override fun onActivityResult(output: ActivityOutcome) {
        val result = output as ActivityOutcome
        val target = this.target as ConnectionMenuSlideFragment
        val sb = StringBuilder()
        sb.append("Google sign-in resultCode=")
        sb.append(result.resultCode)
        sb.append(" data=")
        val intent: Intent? = result.data
        androidx.media3.exoplayer.audio.m_2.x(sb, intent != null, "ConnectionMenuSlideFragment")
        val vm = target.cloudSyncViewModel
        if (vm != null) {
            val resultCode = result.resultCode
            // Result code 0 gives the cancelled message, and any other code without data gives the
            // generic error. Only a non-zero code with data reaches account extraction.
            if (resultCode == 0) {
                vm.clearGoogleState(target.getString(R.string.cloud_sync_sign_in_cancelled))
            } else if (intent == null) {
                vm.clearGoogleState(target.getString(R.string.cloud_sync_sign_in_error_generic))
            } else {
                try {
                    // getResult with ApiException::class.java rethrows a failed sign-in as
                    // ApiException, which the catch logs and turns into the generic error.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException::class.java)
                    vm.signInWithGoogle(account)
                } catch (e: ApiException) {
                    Log.w("ConnectionMenuSlideFragment", "Google sign-in failed", e)
                    target.cloudSyncViewModel!!.clearGoogleState(target.getString(R.string.cloud_sync_sign_in_error_generic))
                }
            }
        }
    }

    /**
     * On success it toasts, starts M3ULoadingActivity with flags 335544320 and finishes
     * LoginActivity. On failure it only toasts, with the exception message filled into the string.
     */
    override fun onComplete(task: Task<Any?>) {
        val activity = target as LoginActivity
        if (task.isSuccessful) {
            ToastHelper.makeText(activity, activity.getString(R.string.toast_login_successful), 0).show()
            val intent = Intent(activity, M3ULoadingActivity::class.java)
            intent.addFlags(335544320)
            activity.startActivity(intent)
            activity.finish()
        } else {
            ToastHelper.makeText(activity, activity.getString(R.string.toast_login_failed, task.exception!!.message), 0).show()
        }
    }

    /**
     * Kind 7 expects target to be a String naming the failed call, logged as "name() failed". Any
     * other kind casts target to SubscriptionManager only as a type check, and adds the Functions
     * error code to the log when the exception carries one.
     */
    override fun onFailure(exception: Exception) {
        when (this.kind) {
            7 -> {
                val tag = this.target as String?
                Log.w("CloudPlaylistSyncCoord", "$tag() failed", exception)
            }
            else -> {
                target as SubscriptionManager
                if (exception is FirebaseFunctionsException) {
                    Log.w("SubscriptionManager", "syncUserProfile failed: ${exception.code} ${exception.message}", exception)
                } else {
                    Log.w("SubscriptionManager", "syncUserProfile failed", exception)
                }
            }
        }
    }

    /**
     * Both branches restore focus when the insets report that type mask 8 went from visible to
     * hidden while a focus request was pending. The current visibility is always stored for the
     * next call, and the insets are returned unchanged, so nothing is consumed here.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        when (this.kind) {
            8 -> {
                val activity = target as CustomGroupManagementActivity
                val imeVisible = insets.isVisible(8)
                // Example: stored imeVisible true, now false and focusRequested true, so the flag
                // is cleared and focus is posted to focusedView. If the stored value was already
                // false, nothing is posted. A null focusedView still clears the flag.
                if (activity.imeVisible && !imeVisible && activity.focusRequested) {
                    val lastFocusedView = activity.focusedView
                    // The pending flag is cleared before posting, so a repeated inset pass with
                    // the keyboard still hidden does not post again.
                    activity.focusRequested = false
                    // post defers the focus work to the view's message queue instead of running it
                    // inside the insets callback.
                    lastFocusedView?.post(FocusRunnable(activity, lastFocusedView))
                }
                activity.imeVisible = imeVisible
                return insets
            }
            else -> {
                // Same transition logic, but the fragment keeps the previous visibility in
                // insetsApplied and the pending flag in inputFocused.
                val fragment = target as EditEpgSourceDialogFragment
                val imeVisible = insets.isVisible(8)
                if (fragment.insetsApplied && !imeVisible && fragment.inputFocused) {
                    val lastFocusedView = fragment.focusedView
                    fragment.inputFocused = false
                    lastFocusedView?.post(EpgFragmentViewRunnable(fragment, lastFocusedView, 2))
                }
                fragment.insetsApplied = imeVisible
                return insets
            }
        }
    }
}
