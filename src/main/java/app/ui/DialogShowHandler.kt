/*
 * Gives dialogs their on-show behaviour from one listener class, whose integer kind picks the
 * branch that onShow runs. Depending on the kind, it widens detail-screen dialogs, styles buttons
 * or window backgrounds, or plays an entrance animation. Other kinds move focus, chain another
 * show listener, or post follow-up work to a view's message queue. The two untyped fields are cast
 * per branch, so each kind must be built with exactly the objects its branch expects. Otherwise
 * onShow throws ClassCastException when the dialog appears.
 */
package app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import app.ui2.DialogUtils
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog


class DialogShowHandler : DialogInterface.OnShowListener {
    /**
     * Read only in onShow. Values 0 to 12 each have their own branch, and any other value falls
     * through to the app-intro branch.
     */
    val kind: Int
    /**
     * Usually the activity, fragment, dialog or view that the branch casts to; kind 11 treats it
     * as an earlier show listener, which may be null.
     */
    val owner: Any?
    val view: KeyEvent.Callback?

    constructor(activity: Any?, callback: KeyEvent.Callback?, kind: Int) {
        this.kind = kind
        this.owner = activity
        this.view = callback
    }

    /**
     * Stores host in view and input in owner, so callers must pass them in the order the chosen
     * branch casts them.
     */
    constructor(host: View, input: View, kind: Int) {
        this.kind = kind
        this.view = host
        this.owner = input
    }

    override fun onShow(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                // Kinds 0, 1 and 5 run identical sizing code that differs only in the activity
                // type cast here.
                val activity: ActorDetailsActivity = owner as ActorDetailsActivity
                if (dialog is AppCompatAlertDialog) {
                    val appDialog = dialog as AppCompatAlertDialog
                    if (appDialog.getWindow() != null) {
                        // Widen the dialog to 75% of the screen, kept inside the horizontal margins
                        val width = activity.getResources().getDisplayMetrics().widthPixels
                        val horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val preferredWidth = activity.getResources().getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = width - (horizontalMargin * 2)
                        // Example: width 1920 px, margin 48 px and preferred 600 px give available
                        // 1824, desired max(600, 1440) = 1440, final 1440. When the margins use up
                        // the whole width, available is not positive and the unclamped desired
                        // width is kept.
                        val desiredWidth = Math.max(preferredWidth, Math.round(width.toFloat() * 0.75f))
                        val finalWidth = if (availableWidth > 0) Math.min(desiredWidth, availableWidth) else desiredWidth
                        if (finalWidth > 0) {
                            // -2 is WRAP_CONTENT, so only the width is fixed and the height still
                            // follows the content.
                            appDialog.getWindow()!!.setLayout(finalWidth, -2)
                        }
                    }
                }
                (this.view as View?)?.requestFocus()
            }
            1 -> {
                val activity: FilmDetailsActivity = owner as FilmDetailsActivity
                if (dialog is AppCompatAlertDialog) {
                    val appDialog = dialog as AppCompatAlertDialog
                    if (appDialog.getWindow() != null) {
                        // Widen the dialog to 75% of the screen, kept inside the horizontal margins
                        val width = activity.getResources().getDisplayMetrics().widthPixels
                        val horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val preferredWidth = activity.getResources().getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = width - (horizontalMargin * 2)
                        val desiredWidth = Math.max(preferredWidth, Math.round(width.toFloat() * 0.75f))
                        val finalWidth = if (availableWidth > 0) Math.min(desiredWidth, availableWidth) else desiredWidth
                        if (finalWidth > 0) {
                            appDialog.getWindow()!!.setLayout(finalWidth, -2)
                        }
                    }
                }
                (this.view as View?)?.requestFocus()
            }
            2 -> {
                val activity: GlobalSearchActivity = owner as GlobalSearchActivity
                val view: View = this.view as RecyclerView
                // Posting runs the task on a later turn of the list's message loop rather than
                // inside onShow itself.
                view.post(UiTask(activity, view, 7))
            }
            3 -> {
                val fragment: PlaylistGeneralFragment = owner as PlaylistGeneralFragment
                val timePickerDialog: AlertDialog = this.view as TimePickerDialog
                // getButton can return null, so each button is recolored only if present. The
                // colors need the fragment attached, since requireContext throws otherwise.
                val positiveButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val negativeButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                if (positiveButton != null) {
                    positiveButton.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.Settings_accent_color))
                }
                if (negativeButton != null) {
                    negativeButton.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.Settings_text_secondary))
                }
            }
            4 -> {
                val view: View? = this.view as View?
                if (view != null) {
                    // The view starts transparent, at 92% scale and 30 px lower, then animates
                    // back to its normal state over 280 ms.
                    view.setAlpha(0.0f)
                    view.setScaleX(0.92f)
                    view.setScaleY(0.92f)
                    view.setTranslationY(30.0f)
                    view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).translationY(0.0f).setDuration(280).start()
                }
                val dialogScroll: ScrollView? = owner as ScrollView?
                if (dialogScroll != null) {
                    dialogScroll.requestFocus()
                }
            }
            5 -> {
                val activity: SerieDetailsActivity = owner as SerieDetailsActivity
                if (dialog is AppCompatAlertDialog) {
                    val appDialog = dialog as AppCompatAlertDialog
                    if (appDialog.getWindow() != null) {
                        // Widen the dialog to 75% of the screen, kept inside the horizontal margins
                        val width = activity.getResources().getDisplayMetrics().widthPixels
                        val horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val preferredWidth = activity.getResources().getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = width - (horizontalMargin * 2)
                        val desiredWidth = Math.max(preferredWidth, Math.round(width.toFloat() * 0.75f))
                        val finalWidth = if (availableWidth > 0) Math.min(desiredWidth, availableWidth) else desiredWidth
                        if (finalWidth > 0) {
                            appDialog.getWindow()!!.setLayout(finalWidth, -2)
                        }
                    }
                }
                (this.view as View?)?.requestFocus()
            }
            6 -> {
                // Here owner is a dialog held by this listener, not the one passed to onShow, and
                // view is the button that gets focus.
                val window: android.view.Window? = (owner as AppCompatAlertDialog).getWindow()
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }
                (this.view as Button?)?.requestFocus()
            }
            7 -> {
                val activity: VideoPlayerActivity = owner as VideoPlayerActivity
                val view: View = this.view as RecyclerView
                // Runs 80 ms later on the list's message queue, not during onShow.
                view.postDelayed(UiActionRunnable(activity, view, 14), 80L)
            }
            8 -> {
                val view: View? = this.view as View?
                if (view != null) {
                    // Focus goes to the view when one is set; the switch in owner is only a
                    // fallback for a null view.
                    view.requestFocus()
                } else {
                    val settingsSwitch: Switch? = owner as Switch?
                    if (settingsSwitch != null) {
                        settingsSwitch.requestFocus()
                    }
                }
            }
            9 -> {
                val appDialog = owner as AppCompatAlertDialog
                val activity = this.view as CustomGroupManagementActivity
                val window = appDialog.getWindow()
                if (window != null) {
                    // The background is set before styleDialogButtons, and both act on the dialog
                    // held in owner, not the one passed in.
                    window.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                }
                activity.styleDialogButtons(appDialog)
            }
            10 -> {
                val activity: SubscriptionActivity = owner as SubscriptionActivity
                val view: View = activity.buttonFireRevokeDevice
                // Queued on the revoke-device button's message queue; the runnable receives the
                // dialog held in view.
                view.post(DispatchRunnable2(activity, this.view as AppCompatAlertDialog, 3))
            }
            11 -> {
                // An earlier listener, when given, runs first, so its effects land before the
                // focus retry on the dialog held in view.
                if (owner != null) {
                    val original = owner as DialogInterface.OnShowListener?
                    original!!.onShow(dialog)
                }
                DialogUtils.retryFocus(this.view as Dialog?, 0)
            }
            12 -> {
                (this.view as Button).requestFocus()
            }
            else -> {
                // Every view under the content root is made unfocusable first. The button is then
                // made focusable again, so it still gets focus even if it lies inside that tree.
                val rootView: View? = (owner as AppIntroActivity).findViewById(android.R.id.content)
                if (rootView != null) {
                    AppIntroActivity.setFocusableRecursive(rootView, false)
                }
                val button = this.view as Button
                button.setFocusable(true)
                button.setFocusableInTouchMode(true)
                button.requestFocus()
            }
        }
    }
}
