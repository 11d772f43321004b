/*
 * Handles clicks on the preference rows of PreferencesFragment, with kind naming the row. Kinds 0,
 * 1 and 8 open screens of a SettingsActivity host; kind 2 is a font picker; kind 3 restores a
 * cloud backup. Kinds 4 and 5 both open the language dialog; kinds 6 and 7 pick a UTC offset for
 * the EPG time zone and for catch-up. Any kind from 9 up handles profile security. Kinds 0, 2, 6,
 * 7 and 8 and the last branch first check premiumUnlocked and, when it is false, show a premium
 * message naming the feature; kinds 1, 3, 4 and 5 do not check it.
 */
package app.ui

import android.view.View
import android.widget.ProgressBar
import app.auth.SubscriptionManager
import app.ui2.DialogUtils
import app.util.AppUtils
import app.util.EpgTimeZone
import app.util.FontApplier
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SettingsActivity
import java.time.Instant
import java.time.ZoneId

/**
 * Click handler for the preference rows of [PreferencesFragment]; [kind] selects the row.
 */
class SettingsClickListener(
    private val fragment: PreferencesFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.opensubtitles_feature_name))
                    return
                }
                if (fragment.isAdded) {
                    try {
                        // Nothing opens unless the host is a SettingsActivity, and any exception
                        // while opening the screen is ignored.
                        if (fragment.requireActivity() is SettingsActivity) {
                            (fragment.requireActivity() as SettingsActivity).showOpenSubtitlesSettings()
                        }
                    } catch (e: Exception) {
                        // Ignorer l'erreur
                    }
                }
            }
            1 -> {
                if (!fragment.isAdded) return
                try {
                    if (fragment.requireActivity() is SettingsActivity) {
                        (fragment.requireActivity() as SettingsActivity).showTextSizeSettings()
                    }
                } catch (e: Exception) {
                    // Ignorer l'erreur
                }
            }
            2 -> {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_text_font_title))
                    return
                }
                if (!fragment.isAdded) return

                val currentFont = AppUtils.getUiTextFont(fragment.requireContext())
                // Font ids run from 1 to 12. For example, a current font of 5 preselects index 4,
                // and a font outside that range leaves the first entry preselected.
                val fonts = IntArray(12) { it + 1 }
                val choices = arrayOfNulls<CharSequence>(fonts.size)
                var selected = 0
                for (i in fonts.indices) {
                    choices[i] = fragment.getString(labels.LabelUtils.fontLabelRes(fonts[i]))
                    if (fonts[i] == currentFont) selected = i
                }

                // The loop fills every slot, so requireNoNulls passes.
                val dialog = fragment.showSingleChoiceDialog(
                    R.string.prefs_text_font_title,
                    choices.requireNoNulls(),
                    selected,
                    androidx.media3.ui.o_2(fragment, fonts, 9)
                )

                // The list is drawn in the current font, and only when the dialog has a list view.
                val listView = dialog.controller.listView
                if (listView != null) {
                    FontApplier.applyFontRecursive(currentFont, listView)
                }
            }
            3 -> {
                // The same task serves both branches: it runs at once when signed in, or is handed
                // to RestoreCallback after a restore.
                val task = PreferencesTask(fragment, 6)
                if (!fragment.isAdded) return

                // Prefers the fragment's own manager and falls back to the SubscriptionManager
                // instance; if both are null it shows an error toast and stops.
                var manager = fragment.syncManager
                if (manager == null) {
                    manager = SubscriptionManager.getInstance(fragment.requireContext())
                }
                if (manager == null) {
                    AppUtils.makeToastFromResource(fragment.requireContext(),
                        R.string.cloud_sync_error_generic, android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                if (manager.isSignedIn) {
                    task.run()
                } else {
                    // A loading dialog is not stacked on one that is already showing, so repeated
                    // clicks reuse it.
                    if (fragment.isAdded && (fragment.pendingDialog == null || !fragment.pendingDialog!!.isShowing)) {
                        val loadingView = ProgressBar(fragment.requireContext())
                        loadingView.isIndeterminate = true
                        // Converts 16 dp to pixels; at a density of 2.0 the padding is 32 px.
                        val padding = (fragment.resources.displayMetrics.density * 16.0f).toInt()
                        loadingView.setPadding(padding, padding, padding, padding)

                        val loadingDialog = app.dialog.DialogBuilder(fragment.requireContext(), R.style.CustomDialogTheme)
                        loadingDialog.setTitle(R.string.restore_loading_message)
                        // Not cancelable, and kept in pendingDialog so that other fragment code
                        // can reach it later.
                        fragment.pendingDialog = loadingDialog.setView(loadingView).setCancelable(false).create()
                        DialogUtils.setupDialog(fragment.pendingDialog, null)
                        fragment.pendingDialog!!.show()
                    }

                    val timeoutTask = PreferencesTask(fragment, 2)
                    fragment.delayedTask = timeoutTask
                    // The timeout task is stored in delayedTask and posted to run 8000 ms (8 s)
                    // later, before the restore starts.
                    fragment.mainHandler.postDelayed(timeoutTask, 8000L)

                    manager.restoreBackup(RestoreCallback(fragment, manager, task, 0))
                }
            }
            4 -> fragment.showLanguageDialog()
            // Kinds 4 and 5 open the same dialog.
            5 -> fragment.showLanguageDialog()
            6 -> {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_timezone))
                    return
                }
                if (!fragment.isAdded) return

                val currentOffset = EpgTimeZone.getCurrentOffsetMinutes(fragment.requireContext())
                val context = fragment.requireContext()
                EpgTimeZone.getPrefs(context)
                val useDeviceTz = EpgTimeZone.followSystem

                val dialogContext = fragment.requireContext()
                val onSelected = OffsetSelectionCallback(fragment, 1)
                // Device offset in minutes at the current instant, so daylight saving is included.
                // For example, +05:30 is 19800 s, which gives 330.
                val systemOffset = ZoneId.systemDefault().rules.getOffset(Instant.now()).totalSeconds / 60

                val systemOffsetStr = EpgTimeZone.formatOffsetLabel(systemOffset, dialogContext)
                val systemDeviceName = dialogContext.getString(R.string.prefs_timezone_system_default_label, systemOffsetStr)

                // The dialog offers a "follow device" option labelled with the system offset, and
                // passes the choice to OffsetSelectionCallback with kind 1.
                AppUtils.showUtcOffsetDialog(
                    dialogContext,
                    dialogContext.getString(R.string.prefs_timezone_dialog_title),
                    currentOffset,
                    useDeviceTz,
                    systemOffset,
                    systemDeviceName,
                    onSelected
                )
            }
            7 -> {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_catchup_offset))
                    return
                }
                if (!fragment.isAdded) return

                val currentOffset = AppUtils.getCatchupOffset(fragment.requireContext())
                // Whether catch-up follows the EPG offset instead of a fixed one.
                val followEpg = AppUtils.isCatchupFollowEpg(fragment.requireContext())

                val currentOffsetMinutes = EpgTimeZone.getCurrentOffsetMinutes(fragment.requireContext())
                val context = fragment.requireContext()
                val epgOffsetLabel = EpgTimeZone.formatOffsetLabel(EpgTimeZone.getCurrentOffsetMinutes(context), context)

                val listItemNameFormat = context.getString(R.string.prefs_catchup_offset_follow_epg, epgOffsetLabel)

                val dialogContext = fragment.requireContext()
                val onSelected = OffsetSelectionCallback(fragment, 0)

                // Same dialog as kind 6, but the follow option refers to the EPG offset and the
                // choice goes to OffsetSelectionCallback with kind 0.
                AppUtils.showUtcOffsetDialog(
                    dialogContext,
                    dialogContext.getString(R.string.prefs_catchup_offset),
                    currentOffset,
                    followEpg,
                    currentOffsetMinutes,
                    listItemNameFormat,
                    onSelected
                )
            }
            8 -> {
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_static_menu_settings_title))
                    return
                }
                if (!fragment.isAdded) return
                try {
                    if (fragment.requireActivity() is SettingsActivity) {
                        (fragment.requireActivity() as SettingsActivity).showStaticMenuSettings()
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            else -> {
                // Case 9
                if (!fragment.premiumUnlocked) {
                    fragment.showPremiumRequired(fragment.getString(R.string.prefs_security))
                    return
                }

                // With no profiles there is nothing to secure: it shows a short toast (0 is
                // Toast.LENGTH_SHORT) and stops.
                if (fragment.profileList.isEmpty()) {
                    AppUtils.makeToast(fragment.requireContext(), fragment.getString(R.string.prefs_security_no_profiles), 0).show()
                    return
                }

                fragment.processProfiles(PreferencesCallback(fragment))
            }
        }
    }
}
