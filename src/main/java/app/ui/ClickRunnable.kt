package app.ui

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.apollogroup.tvplayer.R
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.history.FilmHistoryAdapter
import app.history.HistoryCallback
import app.history.HistoryLoadCallback
import app.customgroup.ActionClickListener
import app.customgroup.PrevClickListener
import app.customgroup.NextOrFinishClickListener
import app.customgroup.ButtonFocusRunnable
import app.auth.SubscriptionManager
import app.support.CommonUtils
import app.util.AppUtils
import app.util.UrlValidationUtils
import app.util.MultiTypeHandler
import app.dialog.AppDialog
import app.lookup.ErrorMapper
import app.dialog.AlertDialogBuilder
import com.albevo.wave_iptv.workers.UpdateWorker
import app.dialog.DialogBuilder
import org.threeten.bp.LocalDate as ChannelInfo
import java.time.ZoneOffset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Runs one of several actions chosen by kind. owner, first and second are cast to the types that
 * action expects, and a mismatch throws ClassCastException.
 * Library kinds (Retrofit call callbacks 13/14, WorkManager executed-work bookkeeping 17, Firebase
 * transport event dispatch 24) dropped: no project caller.
 */
class ClickRunnable(
    val owner: Any?,
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : Runnable {
    /** Kind 25 only: the diagnostics dialog's open flag, e-mail label and icon, and activity. */
    private var extras: Array<Any?>? = null

    /**
     * Kind 25: offers the diagnostics report by e-mail. Runs on the executor, which resolves
     * whether an app can send the mailto link; the label and icon are then updated on handler.
     * The passed kind (2 at the caller) is the diagnostics step; it is kept apart from kind 2.
     */
    constructor(
        task: Any?,
        mailto: String,
        handler: android.os.Handler,
        dialogOpen: BooleanArray,
        emailLabel: TextView?,
        emailIcon: ImageView?,
        activity: android.app.Activity,
        @Suppress("UNUSED_PARAMETER") step: Int,
    ) : this(task, mailto, handler, 25) {
        // The secondary constructor passes task as owner, mailto as first and handler as second,
        // and stores the remaining values in extras in a fixed order (open flag, label, icon,
        // activity). offerReportByEmail reads them back by index 0 to 3, so that order and the
        // casts there must change together.
        extras = arrayOf(dialogOpen, emailLabel, emailIcon, activity)
    }

    /**
     * Each branch casts owner, first and second to its own types. A caller must therefore build
     * the instance with the kind that matches the objects it passes, or the first cast in that
     * branch throws.
     */
    override fun run() {
        when (kind) {
            25 -> offerReportByEmail()
            // Kind 0 reads the "tv" buffer preset from the IPTVPrefs preferences and normalizes
            // it. It writes the result into slot 0 of the caller's String array and refreshes the
            // buffer label shown in second.
            0 -> {
                val activity = owner as VideoPlayerActivity_TV
                val selected =
                    AppUtils.normalizeQualityMode(AppUtils.getBufferPreset(activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "tv"))
                (first as Array<String>)[0] = selected
                activity.updateBufferLabel(second as TextView?, selected)
            }

            // Kind 1 reacts to a due reminder in first, or reschedules the next check from the
            // reminder in second when first is null.
            1 -> {
                val activity = owner as VideoPlayerActivity_TV
                // The activity may already be closing when this runs, so nothing is touched on a
                // finishing or destroyed activity.
                if (activity.isFinishing || activity.isDestroyed) return
                val reminder = first as ReminderEntity?
                if (reminder != null) {
                    activity.pendingReminder = reminder
                    val nowUtc = System.currentTimeMillis()
                    val startUtc = VideoPlayerActivity_TV.getReminderStartMillis(reminder)
                    val currentChannel = activity.currentChannel
                    // The reminder belongs to the current channel only when its channelId is
                    // positive and equals the channel id. Its playlistId must also be -1 (any
                    // playlist) or equal the channel's endTime, which kind 3 also treats as the
                    // playlist id.
                    val sameChannel =
                        currentChannel != null &&
                            reminder.channelId > 0L &&
                            currentChannel.id.toLong() == reminder.channelId &&
                            (reminder.playlistId == -1L || currentChannel.endTime == reminder.playlistId)
                    if (sameChannel) {
                        // On the same channel no popup is shown. If the start is still ahead
                        // (start 20:00, now 19:55), a snooze task runs in the background.
                        // Otherwise, including an unknown start of 0, kind 7 deletes the reminder.
                        if (startUtc > 0L && nowUtc < startUtc) {
                            activity.runInBackground(
                                ProfileUpdateTask(
                                    activity,
                                    reminder,
                                    startUtc,
                                    "auto_snooze_same_channel",
                                    5,
                                ),
                            )
                        } else {
                            // This builds kind 7 with the reminder as first and the action label
                            // as second, which is the order kind 7 reads them in.
                            activity.runInBackground(
                                ClickRunnable(
                                    activity,
                                    reminder,
                                    "auto_clear_same_channel",
                                    7,
                                ),
                            )
                        }
                    } else {
                        val existingDialog = activity.controlsHelper
                        // controlsHelper holds the popup set further down, so a reminder arriving
                        // while one popup is still showing is dropped instead of stacking a second
                        // dialog.
                        if (existingDialog != null && existingDialog.isShowing) return

                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reminder_popup, null)
                        val imgChannelLogo = dialogView.findViewById<ImageView>(R.id.ivReminderChannelLogo)
                        val titleTxt = dialogView.findViewById<TextView>(R.id.tvReminderProgramTitle)
                        val subtitleTxt = dialogView.findViewById<TextView>(R.id.tvReminderChannelName)
                        val timeRangeTxt = dialogView.findViewById<TextView>(R.id.tvReminderTimeRange)
                        val startsInTxt = dialogView.findViewById<TextView>(R.id.tvReminderStartsIn)

                        val btnOk = dialogView.findViewById<Button>(R.id.btnReminderOk)
                        val btnSnooze = dialogView.findViewById<Button>(R.id.btnReminderSnooze)
                        val btnRemove = dialogView.findViewById<Button>(R.id.btnReminderIgnore)

                        titleTxt.setText(if (TextUtils.isEmpty(reminder.title)) activity.getString(R.string.reminder_program_fallback) else reminder.title)

                        subtitleTxt.setText(if (TextUtils.isEmpty(reminder.channelName)) activity.getString(R.string.text_chaine_inconnue) else reminder.channelName)

                        // An end that is missing or not after the start is replaced by start plus
                        // one hour. For example, start 20:00 with end 0 shows 20:00 to 21:00.
                        val startUtcForRange = VideoPlayerActivity_TV.getReminderStartMillis(reminder)
                        var endUtcForRange = reminder.programEndUtcMillis
                        if (startUtcForRange > 0L && endUtcForRange <= startUtcForRange) {
                            endUtcForRange = startUtcForRange + TimeUnit.HOURS.toMillis(1)
                        }
                        // The range is formatted in the device time zone with the app's time
                        // pattern only when both bounds are positive; otherwise the unknown-time
                        // text is shown.
                        if (startUtcForRange > 0L && endUtcForRange > 0L) {
                            val pattern = AppUtils.getTimePattern(activity)
                            val timeFmt = SimpleDateFormat(pattern, Locale.getDefault()).apply {
                                timeZone = TimeZone.getDefault()
                            }
                            timeRangeTxt.setText(AppUtils.formatTimeRange(activity, startUtcForRange, endUtcForRange, timeFmt))
                        } else {
                            timeRangeTxt.setText(activity.getString(R.string.reminder_time_unknown))
                        }

                        val nowForStartsIn = System.currentTimeMillis()
                        // Arrondi à la minute supérieure
                        val minutesUntilStart =
                            if (startUtcForRange > 0L) {
                                // Rounding examples: a delta of 90,000 ms gives (90,000 + 59,999)
                                // / 60,000 = 2 minutes, and 1 ms gives 1 minute. A past or unknown
                                // start yields -1, which hides the line.
                                val deltaMillis = startUtcForRange - nowForStartsIn
                                if (deltaMillis > 0L) (deltaMillis + 59_999L) / 60_000L else -1L
                            } else {
                                -1L
                            }
                        if (minutesUntilStart > 0) {
                            // The Int count selects the plural form, while the Long value fills
                            // the format argument.
                            startsInTxt.setText(
                              activity.resources.getQuantityString(
                                  R.plurals.reminder_starts_in,
                                  minutesUntilStart.toInt(),
                                  minutesUntilStart,
                              ),
                            )
                            startsInTxt.visibility = View.VISIBLE
                        } else {
                            startsInTxt.visibility = View.GONE
                        }

                        val logoPath = reminder.channelLogoUrl
                        if (!TextUtils.isEmpty(logoPath)) {
                            // Glide falls back to the ic_channels drawable if the logo fails to
                            // load. An empty path uses the same drawable directly without a
                            // request.
                            Glide.with(imgChannelLogo)
                                .load(logoPath)
                                .error(R.drawable.ic_channels)
                                .into(imgChannelLogo)
                        } else {
                            imgChannelLogo.setImageResource(R.drawable.ic_channels)
                        }

                        // All three buttons share one listener class, told apart by codes 0, 1 and
                        // 2 for OK, snooze and ignore.
                        btnOk.setOnClickListener(ReminderActionClickListener(activity, reminder, 0))
                        btnSnooze.setOnClickListener(ReminderActionClickListener(activity, reminder, 1))
                        btnRemove.setOnClickListener(ReminderActionClickListener(activity, reminder, 2))

                        // setCancelable(false) means back and outside touches do not close the
                        // popup. Keys are instead routed to ReminderKeyListener, so the popup
                        // closes only through its buttons or that listener.
                        val dialog =
                            DialogBuilder(activity, R.style.TransparentDialog)
                                .setView(dialogView)
                                .setCancelable(false)
                                .create()
                        activity.styleDialog(dialog, dialogView)

                        dialog.setOnKeyListener(ReminderKeyListener(activity, reminder))
                        // The dismiss listener is built with the activity and code 7.
                        dialog.setOnDismissListener(DialogDismissListener(activity, 7))

                        dialog.show()
                        // The dialog is stored after show(), so later reminders see isShowing as
                        // true at the earlier guard.
                        activity.controlsHelper = dialog
                        // Focus is posted to run after the dialog view is laid out, so D-pad
                        // navigation starts on the OK button.
                        dialogView.post(FocusTask(btnOk, 0))

                        // When the stored reminder lacks a channel name or logo, a background task
                        // receives the subtitle and logo views so they can be filled in after the
                        // popup is already visible.
                        if (TextUtils.isEmpty(reminder.channelName) || TextUtils.isEmpty(reminder.channelLogoUrl)) {
                            activity.runInBackground(
                                androidx.media3.exoplayer.audio.i_2(
                                    29,
                                    activity,
                                    reminder,
                                    subtitleTxt,
                                    imgChannelLogo,
                                ),
                            )
                        }
                    }
                } else {
                    // With no due reminder, the next check is scheduled from the following
                    // reminder's scheduledAt, which is read as a UTC time.
                    val nextReminder = second as ReminderEntity?
                    if (nextReminder != null && nextReminder.scheduledAt != null) {
                        val nowUtcSchedule = System.currentTimeMillis()
                        val scheduledUtc = nextReminder.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli()
                        // The delay is never below 1000 ms: a reminder 500 ms ahead or already
                        // past waits 1 s. Without any next reminder, the check repeats after 60 s.
                        val delayMillis =
                            (scheduledUtc - nowUtcSchedule).takeIf { it > 1000L } ?: 1000L
                        activity.scheduleDelayedHide(delayMillis)
                    } else {
                        activity.scheduleDelayedHide(60000L)
                    }
                }
            }

            // Kind 2 scrolls the NestedScrollView just enough to show the focused child inside an
            // 18 dp top margin and a 38 dp bottom margin.
            2 -> {
                val activity = owner as VideoPlayerActivity_TV
                val child = first as View
                val scrollView = second as NestedScrollView
                val childPos = IntArray(2)
                val parentPos = IntArray(2)
                child.getLocationOnScreen(childPos)
                scrollView.getLocationOnScreen(parentPos)
                // Subtracting the screen positions and adding scrollY turns the child's position
                // into content coordinates. These are comparable with scrollY regardless of where
                // the scroll view sits on screen.
                val relativeTop = childPos[1] - parentPos[1] + scrollView.scrollY
                val relativeBottom = relativeTop + child.height
                val visibleTop = scrollView.scrollY
                val topPadding = activity.dpToPx(18)
                val bottomPadding = activity.dpToPx(38)
                val visibleBottom = visibleTop + (scrollView.height - bottomPadding).coerceAtLeast(0)
                // Example at 1 px per dp, scrollY 100, height 500: the visible bottom is 100 + 462
                // = 562. A child whose top is at 110 (under 118) gives a target of 92. A child
                // whose bottom is at 600 gives 600 - 462 = 138. Anything else keeps 100.
                val targetY = when {
                    relativeTop < visibleTop + topPadding ->
                        (relativeTop - topPadding).coerceAtLeast(0)
                    relativeBottom > visibleBottom ->
                        (relativeBottom - (scrollView.height - bottomPadding)).coerceAtLeast(0)
                    else -> visibleTop
                }
                // Moves of 4 dp or less are skipped to avoid small jittery scrolls while focus
                // moves between neighbouring rows.
                if (kotlin.math.abs(targetY - visibleTop) > activity.dpToPx(4)) {
                    // smoothScrollBy takes deltas; the x delta also brings any horizontal scroll
                    // back to 0.
                    scrollView.smoothScrollBy(0 - scrollView.scrollX, targetY - scrollView.scrollY)
                }
            }

            // Kind 3 counts the channels in the same playlist that share the given channel's
            // tvgId. Two or more mark it as having alternative qualities. The counts are handed to
            // UiUpdateRunnable on the UI thread, so this kind is meant for a background thread.
            3 -> {
                val activity = owner as VideoPlayerActivity_TV
                var foundTracked = 0
                var hasPremiumQuality2 = false
                try {
                    val db = AppDatabase.getInstance(activity)!!
                    var playlistId = if (first == null) {
                        -1L
                    } else {
                        (first as ChaineTVEntity).endTime
                    }
                    // With no channel, or a channel whose endTime (used here as playlist id) is
                    // -1, the activity's active playlist is used instead.
                    if (first == null || playlistId == -1L) {
                        playlistId = activity.activePlaylistId
                    }
                    val tvg = if (first == null) null else (first as ChaineTVEntity).tvgId
                    Log.d("VideoPlayerActivity_TV", "QualityCheck: playlist=$playlistId, tvgId=$tvg")
                    // A blank tvgId or no playlist skips the query, leaving the count at 0 and the
                    // flag false, the same result a database error produces.
                    if (tvg != null && tvg.trim().isNotEmpty() && playlistId != -1L) {
                        val qualities = db.getChaineTVDao().findByTvgId(10, tvg, playlistId)
                        foundTracked = qualities.size
                        hasPremiumQuality2 = foundTracked >= 2
                    } else {
                        Log.d("VideoPlayerActivity_TV", "QualityCheck: tvgId vide ou playlistId invalide. Bouton masqu\u00c3\u00a9.")
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayerActivity_TV", "QualityCheck: erreur DB", e)
                }
                val finalExists = foundTracked
                val finalPremium2 = hasPremiumQuality2
                // Captured copies of the results and the view from second are passed so the UI
                // update does not read these locals later.
                activity.runOnUiThread(UiUpdateRunnable(activity, finalExists, finalPremium2, second as View?))
            }

            // Kind 4 restarts playback of the current EPG programme from its start. Every exit
            // path calls scheduleAutoHide, using 0 on failure so the controls hide at once.
            4 -> {
                val channel = second as ChaineTVEntity?
                val activity = owner as VideoPlayerActivity_TV
                if (activity.isFinishing || activity.isDestroyed) {
                    activity.scheduleAutoHide(0L)
                    return
                }

                val currentProgram = first as EPGEntity?
                if (currentProgram == null) {
                    Log.e("VideoPlayerActivity_TV", "restartCurrentProgram: current program unavailable after background lookup")
                    androidx.media3.exoplayer.audio.m_2.s(activity, R.string.toast_programme_actuel_non_disponible_pour_le_redmarrag, activity, 0)
                    activity.scheduleAutoHide(0L)
                    return
                }

                try {
                    // Times are parsed in the yyyyMMddHHmmss pattern followed by a numeric offset.
                    // With the Z field, the offset written in each string decides the instant, and
                    // the UTC zone is the parser's base setting.
                    val localDateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                    localDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val startDate = localDateFormat.parse(currentProgram.start)
                    val parsedEndDate = localDateFormat.parse(currentProgram.stop)
                    if (startDate == null || parsedEndDate == null) {
                        AppUtils.makeToast(activity, activity.getString(R.string.toast_erreur_lors_du_formatage), Toast.LENGTH_SHORT).show()
                        activity.scheduleAutoHide(0L)
                        return
                    }
                    val startUtcMillis = startDate.time
                    val parsedEndUtcMillis = parsedEndDate.time
                    val nowUtcMillis = System.currentTimeMillis()
                    // The restart window ends at the earlier of the programme end and now, and
                    // must be after the start. Example: start 20:00, stop 21:00, now 20:25 gives
                    // 20:25 and logs the clamp. If now is before the start, start plus one minute
                    // is used.
                    val restartEndUtcMillis = Math.min(parsedEndUtcMillis, nowUtcMillis)
                        .takeIf { it > startUtcMillis }
                        ?: (startUtcMillis + TimeUnit.MINUTES.toMillis(1L))
                    if (restartEndUtcMillis != parsedEndUtcMillis) {
                        Log.w(
                            "VideoPlayerActivity_TV",
                            "restartCurrentProgram: clamped endUtc from $parsedEndUtcMillis to $restartEndUtcMillis for in-progress program",
                        )
                    }
                    // The live flag is computed from the unclamped stop time, so an in-progress
                    // programme counts as live even though its playback end was clamped to now.
                    val restartChannel =
                        ChannelEntity(
                            currentProgram.id.toString(),
                            currentProgram.title,
                            currentProgram.description,
                            startUtcMillis,
                            restartEndUtcMillis,
                            AppUtils.isInRange(startUtcMillis, parsedEndUtcMillis, nowUtcMillis),
                        )
                    activity.startPlayback(restartChannel, channel)
                    activity.updateLiveButton()
                    // A successful restart hides the controls after 1 s + 200 ms = 1200 ms.
                    activity.scheduleAutoHide(TimeUnit.SECONDS.toMillis(1) + TimeUnit.MILLISECONDS.toMillis(200))
                } catch (e2: ParseException) {
                    androidx.media3.exoplayer.audio.m_2.s(activity, R.string.toast_erreur_lors_du_formatage, activity, 0)
                    activity.scheduleAutoHide(0L)
                } catch (e: Exception) {
                    androidx.media3.exoplayer.audio.m_2.s(activity, R.string.toast_erreur_lors_du_redmarrage, activity, 0)
                    activity.scheduleAutoHide(0L)
                }
            }

            // Kind 5 moves focus to the first selected track row in a track list, or to row 0 when
            // no track is selected.
            5 -> {
                val recyclerView = second as RecyclerView
                val data = first as ArrayList<TrackGroupHolder?>
                var selectedIndex = -1
                for (i in data.indices) {
                    if (data[i]!!.group.isTrackSelected(
                            data[i]!!.trackIndex,
                        )
                    ) {
                        selectedIndex = i
                        break
                    }
                }
                val startIndex = Math.max(0, selectedIndex)
                if (recyclerView.layoutManager != null) {
                    // findViewByPosition returns null for a row that is not laid out yet. In that
                    // case the RecyclerView itself takes focus, and with no layout manager focus
                    // is left alone.
                    val viewMain = recyclerView.layoutManager!!.findViewByPosition(startIndex)
                    if (viewMain != null) {
                        viewMain.requestFocus()
                    } else {
                        recyclerView.requestFocus()
                    }
                }
            }

            // Kind 6 shows the programme-loading error state, but only if the result still
            // applies. second is a LocalDate imported under the ChannelInfo alias.
            6 -> {
                val activity = owner as VideoPlayerActivity_TV
                if (activity.isFinishing || activity.isDestroyed) return
                val channel = activity.currentChannel
                val errorLatestProgram = first as ChaineTVEntity?
                val errorQueryOptions = second as ChannelInfo?

                if (channel != null && errorLatestProgram!!.tvgId == channel.tvgId && errorQueryOptions == activity.controlsHelper2) {
                    activity.fifthProgressBar?.isGone = true
                    activity.descriptionView2?.apply {
                        text = activity.getString(R.string.btn_erreur_chargement_programmes)
                        isVisible = true
                    }
                    activity.channelList3?.isGone = true
                    // An empty list is pushed so any programmes from an earlier load are cleared
                    // along with the error.
                    activity.bufferingMonitor?.updatePrograms(ArrayList<Any>(), errorLatestProgram)
                } else {
                    Log.w("VideoPlayerActivity_TV", "Error UI Update Aborted: Channel or Date changed while fetching. Current Channel: ${activity.currentChannel?.tvgId ?: "null"}/${activity.controlsHelper2}, Error for: ${errorLatestProgram!!.tvgId}/$errorQueryOptions")
                }
            }

            // Kind 7 deletes the reminder in first by id. second is only a label for the log
            // lines.
            7 -> {
                val reminderToRemove = first as ReminderEntity?
                val action = second as String?
                val activity = owner as VideoPlayerActivity_TV
                try {
                    AppDatabase.getInstance(activity)!!.getReminderDao().deleteById(reminderToRemove!!.id)
                    Log.d("VideoPlayerActivity_TV", "Rappel supprim\u00c3\u00a9 ($action) id=" + reminderToRemove.id)
                } catch (e: Exception) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la suppression du rappel ($action)", e)
                } finally {
                    // The delayed hide is scheduled in finally, so it runs 1 s later whether or
                    // not the delete succeeded.
                    activity.scheduleDelayedHide(1000L)
                }
            }

            // Kind 8 applies a navigator background alpha only when it differs from the last
            // applied one. Both arrays are shared with the caller.
            8 -> {
                val current = first as IntArray
                val lastApplied = second as IntArray
                val activity = owner as VideoPlayerActivity_TV
                // Example: current 181 with last 180 saves and refreshes, then records 181. A
                // second run with 181 does nothing, so repeated posts of the same value cost
                // nothing.
                if (kotlin.math.abs(current[0] - lastApplied[0]) >= 1) {
                    AppUtils.saveNavigatorBgAlpha(current[0], activity)
                    activity.refreshViewsAndStyles()
                    lastApplied[0] = current[0]
                }
            }

            // Kind 9 opens a history entry, either a film or a series. Nothing happens unless the
            // adapter's context is a FilmsActivity.
            9 -> {
                val adapter = owner as FilmHistoryAdapter
                val itemd = first as Any?
                val isPlaying2 = itemd is FilmEntity
                val context2 = adapter.context
                val holder2 = second as HistoryCallback?
                if (isPlaying2) {
                    val film = itemd as FilmEntity
                    if (context2 is FilmsActivity) {
                        // Si les données sont déjà complètes dans l'entity, utiliser directement
                        if (!(film.plot.isNullOrEmpty() || film.quality.isNullOrEmpty() || film.trailer.isNullOrEmpty() || film.logo.isNullOrEmpty() || film.score.isNullOrEmpty() || film.releaseDate.isNullOrEmpty() || film.position <= 0 || film.filePath.isNullOrEmpty() || film.backdropUrl.isNullOrEmpty())) {
                            context2.openFilm(film)
                        } else {
                            // Sinon, récupérer les détails depuis l'API
                            val apiDetail = context2.currentDetailItem
                            // If currentDetailItem is null, nothing is fetched or opened. The
                            // fetched details reach HistoryLoadCallback in mode 0, and failures go
                            // to ErrorMapper(19).
                            apiDetail?.fetchFilmDetails(film.id)
                                ?.thenAccept(HistoryLoadCallback(adapter, film, context2, holder2, 0))
                                ?.exceptionally(ErrorMapper(19) as java.util.function.Function<Throwable, Void>)
                        }
                    }
                } else if (itemd is SerieEntity) {
                    val serie2 = itemd
                    if (context2 is FilmsActivity) {
                        // A series counts as complete with genre, originalTitle and tvgId present.
                        // Otherwise its details are fetched and handled in mode 1, with failures
                        // going to ErrorMapper(20).
                        if (!(serie2.genre.isNullOrEmpty() || serie2.originalTitle.isNullOrEmpty() || serie2.tvgId.isNullOrEmpty())) {
                            context2.showSerieDetails(serie2)
                        } else {
                            val apiDetail2 = context2.currentDetailItem
                            apiDetail2?.fetchSeriesDetails(serie2.id)
                                ?.thenAccept(HistoryLoadCallback(adapter, serie2, context2, holder2, 1))
                                ?.exceptionally(ErrorMapper(20) as java.util.function.Function<Throwable, Void>)
                        }
                    }
                }
            }

            // Kind 10 shows the multi-step custom group tutorial dialog. first holds the
            // preferences and second the key the tutorial listeners are given.
            10 -> {
                val activity = owner as CustomGroupManagementActivity
                val prefKey = second as String
                if (activity.isFinishing || activity.isDestroyed) return

                val prefs = first as SharedPreferences

                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_custom_group_tutorial, null)
                val tutorialFlipper = dialogView.findViewById<ViewFlipper>(R.id.tutorialViewFlipper)
                val tvStepCounter = dialogView.findViewById<TextView>(R.id.tvTutorialCounter)
                val btnSkip = dialogView.findViewById<MaterialButton>(R.id.btnTutorialSkip)
                val btnPreviousStep = dialogView.findViewById<MaterialButton>(R.id.btnTutorialBack)
                val btnNextStep = dialogView.findViewById<MaterialButton>(R.id.btnTutorialNext)
                val indicators = listOf<View>(
                    dialogView.findViewById<View>(R.id.indicatorStep1),
                    dialogView.findViewById<View>(R.id.indicatorStep2),
                    dialogView.findViewById<View>(R.id.indicatorStep3),
                )

                // maxSteps is at least 1 even if the flipper has no children, so step counting
                // never works with zero pages.
                val maxSteps = tutorialFlipper.childCount.coerceAtLeast(1)
                // The one IntRef is shared by the previous and next listeners and by
                // showTutorialPage, so all of them read and move the same current step.
                val stepIndex = Ref.IntRef()

                val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity).setView(dialogView)
                builder.setCancelable(true)
                val dialog = activity.showStyledDialog(builder)
                dialog.setCanceledOnTouchOutside(true)

                // Skip gets the preferences, the key and the dialog.
                btnSkip.setOnClickListener(ActionClickListener(12, activity, prefs, prefKey, dialog))

                btnPreviousStep.setOnClickListener(
                    PrevClickListener(maxSteps, tvStepCounter, tutorialFlipper, btnPreviousStep, btnNextStep, activity, indicators, stepIndex),
                )

                btnNextStep.setOnClickListener(
                    NextOrFinishClickListener(stepIndex, maxSteps, activity, prefs, prefKey, dialog, tutorialFlipper, tvStepCounter, btnPreviousStep, btnNextStep, indicators),
                )

                // The first page, counter and indicators are set up before show(), so the dialog
                // opens already showing its first step.
                CustomGroupManagementActivity.showTutorialPage(maxSteps, tvStepCounter, tutorialFlipper, btnPreviousStep, btnNextStep, activity, indicators, stepIndex)

                dialog.show()

                // Focus on the next button is delayed 120 ms, giving the dialog window time to
                // appear before requestFocus runs.
                btnNextStep.postDelayed(DelayedFocusRunnable(btnNextStep, 1), 120L)

            }

            // Kind 11 hides the keyboard for both inputs, where owner is the first EditText, and
            // then closes the dialog if it is still showing.
            11 -> {
                val firstInput = owner as EditText?
                val secondInput = first as EditText?
                val dialog = second as AppDialog
                CommonUtils.hideKeyboard(firstInput)
                CommonUtils.hideKeyboard(secondInput)
                if (dialog.isShowing) dialog.dismiss()
            }

            // Kind 12 closes a playlist dialog after a choice. The shared flag is set before
            // dismiss(), so anything that runs as the dialog closes already sees it as true.
            12 -> {
                val usedSelection = owner as BooleanArray
                val searchBox = first as EditText?
                val playlistDialog = second as AppDialog
                usedSelection[0] = true
                CommonUtils.hideKeyboard(searchBox)
                if (playlistDialog.isShowing) playlistDialog.dismiss()
            }

             // Kind 15 makes the background image and the content view as tall as the sizing view.
             15 -> {
                 val sizingView = this.owner as View
                 val bgImg = this.first as ImageView
                 val contentView = this.second as View

                 val height = sizingView.getHeight()
                 // A height of 0 means the sizing view is not laid out yet, so nothing changes.
                 if (height > 0) {
                     var layoutParams = bgImg.getLayoutParams()
                     // Layout params are set only when the height differs, since setLayoutParams
                     // requests a new layout each time.
                     if (layoutParams != null && layoutParams.height != height) {
                         layoutParams.height = height
                         bgImg.setLayoutParams(layoutParams)
                     }

                     layoutParams = contentView.getLayoutParams()
                     if (layoutParams != null && layoutParams.height != height) {
                         layoutParams.height = height
                         contentView.setLayoutParams(layoutParams)
                     }
                 }
             }


             // Kind 16 is a blocking heartbeat loop for the update worker, so it needs a thread of
             // its own. It sends a heartbeat every 15 s until the shared flag turns false.
             16 -> {
                 val engine = owner as UpdateWorker
                 val workerId = second as String
                 var isRunning = first as AtomicBoolean
                 while (isRunning.get()) {
                     try {
                         Thread.sleep(TimeUnit.SECONDS.toMillis(15))
                         // The flag is checked again after sleeping, so no heartbeat is sent once
                         // stopping was requested during the 15 s wait.
                         if (isRunning.get()) {
                             engine.sendHeartbeat(workerId)
                         }
                     } catch (_: InterruptedException) {
                         // An interrupt restores the thread's interrupt status and ends the loop
                         // at once.
                         Thread.currentThread().interrupt()
                         break
                     }
                 }
                 Log.d("UpdateEngine", "\uD83D\uDC93 EPG heartbeat thread stopped for worker ${workerId.substring(0, 8)}")
             }

            18 -> showPickerDialog()

            19 -> finishPremiumCheck()

            20 -> openResolvedUrl()

            21 -> countPlaylistSync()

            22 -> notifyQrCodeReceived()

            23 -> {
                val view = owner as View
                val firstButton = first as Button?
                val secondButton = second as Button?
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                view.postDelayed(ButtonFocusRunnable(firstButton, secondButton, 3), 50)
            }

        }
    }

    /**
     * Kind 18 lists local backup names in a dialog. The item listener is given the activity and
     * the backup id list, or an empty list when none was passed.
     */
    private fun showPickerDialog() {
        val activity = owner as AppIntroActivity
        val backupNameArray = first as Array<String>?
        val backupIdArray = second as ArrayList<*>?
        val localBuilder = DialogBuilder(activity, R.style.AlertDialogTheme)
        localBuilder.setTitle(R.string.restore_pick_local_backup_title)
        localBuilder.setItems(backupNameArray, androidx.media3.ui.o_2(activity, backupIdArray ?: ArrayList<Any>(), 15))
        // A null listener on the negative button just closes the dialog.
        localBuilder.setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
        localBuilder.show()
    }

    /**
     * Kind 19 finishes a premium check for cloud sync. It clears the pending timeout, hides the
     * loading dialog, and then either continues or explains that premium is required.
     */
    private fun finishPremiumCheck() {
        val activity = owner as AppIntroActivity
        val subLocal = first as SubscriptionManager?
        val proceedAction = second as Runnable?
        if (activity.isFinishing || activity.isDestroyed) return
        val timeout = activity.pendingCloudSyncTimeout
        if (timeout != null) {
            // Removing the timeout callback first keeps it from firing and reporting a timeout
            // after the result has already arrived.
            activity.timeoutHandler.removeCallbacks(timeout)
            activity.pendingCloudSyncTimeout = null
        }
        activity.dismissLoadingDialog()
        // Premium users continue with the action in second. Others see the premium dialog, and the
        // connection slide shows the not-premium status when it exists.
        if (subLocal!!.isPremium()) {
            proceedAction!!.run()
        } else {
            activity.showPremiumRequiredDialog()
            val onboardingFragment = activity.connectionMenuFragment
            if (onboardingFragment != null) {
                onboardingFragment.showCloudSyncStatus(
                    activity.getString(R.string.cloud_sync_error_not_premium),
                    false,
                )
            }
        }
    }

    /**
     * Kind 20 continues connecting with a short URL after it has been resolved. The URL is logged
     * with its credentials masked, then passed on with the query fragment from second.
     */
    private fun openResolvedUrl() {
        val activity = owner as AppIntroActivity
        val finalUrl = first as String?
        val queryFragment = second as String?
        Log.d("AppIntroActivity", "[PROCESS URL] Short URL resolved to: " + UrlValidationUtils.maskCredentials(finalUrl))
        activity.processUrlConnection(finalUrl, queryFragment)
    }

    /**
     * Kind 21 answers whether any playlist exists, for a caller waiting on the latch. The answer
     * goes into the AtomicBoolean.
     */
    private fun countPlaylistSync() {
        val db = owner as AppDatabase
        val result = first as AtomicBoolean
        val latch = second as CountDownLatch
        try {
            // On a failure the AtomicBoolean keeps whatever value the caller gave it.
            result.set(db.getPlaylistDao().count() > 0)
        } catch (t: Exception) {
            Log.w("OnboardingPreferences", "Synchronous playlist count failed", t)
        } finally {
            // countDown runs in finally, so the waiting thread is released even when the count
            // fails.
            latch.countDown()
        }
    }

    /**
     * Kind 22 passes the QR code data to the onboarding activity through the handler's target
     * fragment. The MAC value comes first and the QR data second.
     */
    private fun notifyQrCodeReceived() {
        val handler = owner as MultiTypeHandler
        val macAddressLocal = second as String?
        val fragment = handler.target as ConnectionMenuSlideFragment
        val qrCodeDataLocal = first as String?
        try {
            fragment.onboardingActivity.handleQrCodeData(macAddressLocal, qrCodeDataLocal)
        } catch (e: Exception) {
            Log.e("ConnectionMenuSlideFragment", "Error calling listener.onQRCodeDataReceived", e)
        }
    }

    /**
     * Kind 25 checks on the current thread whether any activity can handle the mailto link. The
     * views are then updated on the handler's thread.
     */
    private fun offerReportByEmail() {
        val mailto = first as String
        val handler = second as android.os.Handler
        val parts = extras ?: return
        val dialogOpen = parts[0] as BooleanArray
        val emailLabel = parts[1] as TextView?
        val emailIcon = parts[2] as ImageView?
        val activity = parts[3] as android.app.Activity
        // The ACTION_SENDTO intent is built once and reused by the click listener below.
        val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse(mailto))
        // An empty link (no recipient configured) or no mail app leaves the e-mail option hidden.
        val canSend = mailto.isNotEmpty() &&
            activity.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        handler.post {
            // The dialog may have closed while the query ran, so the views are only touched while
            // the open flag is still set and the activity is not finishing.
            if (!dialogOpen[0] || activity.isFinishing) return@post
            val visibility = if (canSend) View.VISIBLE else View.GONE
            for (view in listOf(emailLabel, emailIcon)) {
                if (view == null) continue
                view.visibility = visibility
                // Label and icon get the same visibility and listener. Passing null when sending
                // is impossible also removes any earlier listener.
                view.setOnClickListener(if (canSend) View.OnClickListener {
                    // A failure to start the mail app is only logged, so a tap never crashes the
                    // dialog.
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Log.w("DiagnosticsTask", "No app could send the diagnostics e-mail", e)
                    }
                } else null)
            }
        }
    }
}
