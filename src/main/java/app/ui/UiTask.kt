/*
 * Performs one small action, chosen by kind, for many screens: focus moves, adapter refreshes,
 * profile and hero images, dialogs and toasts, entity updates, and hand-offs of loaded data to UI
 * runnables. target and value are untyped and each branch casts them, so whoever posts the task
 * must pair kind with matching objects, or run throws ClassCastException. Many branches first
 * check that the activity or fragment is still alive, because the task can run after the screen
 * has gone. Kinds 13, 25 and 28 do their data work on the thread running the task and then post a
 * further runnable for the UI.
 */
package app.ui

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PendingRowFocus
import androidx.media3.exoplayer.audio.b_2
import androidx.media3.exoplayer.audio.m_2
import app.dialog.DialogBuilder
import com.bumptech.glide.request.RequestOptions
import app.mediator.TabMediator
import app.support2.LoadRequest
import app.util.AppUtils
import app.util.MultiTypeHandler
import app.ui2.DialogUtils
import app.auth.EpisodeDaoImpl
import com.apollogroup.tvplayer.R
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.UserEntity

/**
 * kind picks the action. The banners inside run group the kinds by the screen they serve.
 */
class UiTask(val target: Any, val value: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // ============ FilmsActivity ============
            0 -> {
                (target as FilmsActivity).let { activity ->
                    if (activity.searchView.hasFocus() && !(value as ImageView).hasFocus()) {
                        value.requestFocus()
                    }
                }
            }
            1 -> {
                val activity = target as FilmsActivity
                val data = value as GroupData
                // The selection is updated at the activity's groupedPosition, using the id from
                // the passed GroupData.
                activity.groupAdapter.updateSelection(activity.groupedPosition, data.id)
            }
            2 -> {
                val activity = target as FilmsActivity
                // The screen may have closed between posting and running. The check is repeated
                // before the view work below.
                if (activity.isFinishing || activity.isDestroyed) return

                // A null user resets the profile views to the placeholder and ends the task.
                val userEntity = value as UserEntity?
                if (userEntity == null) {
                    activity.resetProfilePlaceholder()
                    return
                }

                if (activity.isFinishing || activity.isDestroyed) return

                activity.let { act ->
                    val subtitle = act.subtitleText
                    val avatarView = act.posterImage
                    // If either view is missing, the task ends without setting the name or loading
                    // an image.
                    if (subtitle == null || avatarView == null) {
                        return
                    }

                    subtitle.text = userEntity.name

                    // The same options apply to every load below: the placeholder while loading,
                    // the placeholder on error, and a circular crop.
                    val options = RequestOptions()
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                       .circleCrop()

                    val avatar = userEntity.avatar
                    if (!avatar.isNullOrEmpty()) {
                        try {
                            // avatar holds a drawable resource name. getIdentifier returns 0 when
                            // no drawable has that name, and that falls back to the placeholder,
                            // as does any exception or a null or empty avatar.
                            val avatarResId = act.resources.getIdentifier(avatar, "drawable", act.packageName)
                            if (avatarResId != 0) {
                                Glide.with(act)
                                    .load(avatarResId)
                                    .apply(options)
                                    .into(avatarView)
                            } else {
                                Glide.with(act)
                                    .load(R.drawable.ic_profile_placeholder)
                                    .apply(options)
                                    .into(avatarView)
                            }
                        } catch (_: Exception) {
                            Glide.with(act)
                                .load(R.drawable.ic_profile_placeholder)
                                .apply(options)
                                .into(avatarView)
                        }
                    } else {
                        Glide.with(act)
                            .load(R.drawable.ic_profile_placeholder)
                            .apply(options)
                            .into(avatarView)
                    }
                }
            }
            3 -> {
                // Kinds 3 and 4 write an edited film or series back through its DAO, on whichever
                // thread runs this task.
                val db = target as AppDatabase
                val film = value as FilmEntity
                db.getFilmDao().update(film)
            }
            4 -> {
                val db = target as AppDatabase
                val serie = value as SerieEntity
                db.getSerieDao().update(serie)
            }
            5 -> {
                val handler = target as MultiTypeHandler
                // The activity is reached through the handler's target. This branch only logs
                // whether focus landed on the expected view.
                val activity = handler.target as FilmsActivity
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    val targetView = value as View
                    Log.d("FilmsActivity", "🎯 VÉRIFICATION FOCUS 100ms après - Focus actuel: ${currentFocus.javaClass.simpleName}, ID: ${currentFocus.id}, Est la cible?: ${currentFocus == targetView}")
                    currentFocus.id
                }
            }

            // ============ GlobalSearchActivity ============
            6 -> {
                val activity = target as GlobalSearchActivity
                // The view is clicked before the pending voice search starts. Neither happens once
                // the activity is finishing.
                if (!activity.isFinishing) {
                    (value as View).performClick()
                    activity.startPendingVoiceSearch()
                }
            }
            7 -> {
                // maxOf clamps a negative index to 0, so -1 makes the first row the one tried.
                val targetPosition = maxOf(0, (target as GlobalSearchActivity).getSortModeIndex())
                val recyclerView = value as RecyclerView

                // If that row has no bound view holder yet, focus goes to the list itself instead.
                recyclerView.findViewHolderForAdapterPosition(targetPosition)?.itemView?.requestFocus() ?: run {
                    recyclerView.requestFocus()
                }
            }
            8 -> {
                val activity = (target as MultiTypeHandler).target as GlobalSearchActivity
                val query = value as String
                // A search runs unless the same query is already in progress. New text triggers
                // performSearch, and so does the same text when no search is running.
                if (query != activity.lastQuery || !activity.searchInProgress) {
                    activity.performSearch(query)
                }
                // Cleared after running, so the activity no longer holds this task as pending.
                activity.pendingRunnable = null
            }

            // ============ ChannelGridAdapter ============
            9 -> {
                val adapter = target as AppRepositories
                val channelId = value as String
                // The adapter resolves the channel key to its row, that row is redrawn, and then
                // the adapter's loading state is refreshed.
                val position = adapter.getPositionForKey(channelId)
                adapter.notifyItemChanged(position)
                adapter.refreshLoadingState()
            }
            10 -> {
                val diffResult = target as DiffUtil.DiffResult
                val adapter = value as ChannelGridAdapter
                // Applies a diff computed elsewhere to the adapter, so only the changed rows are
                // notified.
                diffResult.dispatchUpdatesTo(adapter)
            }
            11 -> {
                val adapter = target as ChannelGridAdapter
                val itemId = value as Long
                // Finds the row whose item id matches the id passed in. A result of -1 means the
                // item is gone and focus is not restored.
                val newPosition = adapter.channels.indexOfFirst { adapter.getItemId(adapter.channels.indexOf(it)) == itemId }
                if (newPosition >= 0) {
                    // The row may not be bound yet. In that case no view receives focus.
                    val vh = adapter.recyclerView?.findViewHolderForAdapterPosition(newPosition)
                    if (vh != null) {
                        Log.d("GridChannelAdapter", "updateData - Restauration du focus sur la position: $newPosition, Item ID: $itemId")
                        vh.itemView.requestFocus()
                    } else {
                        m_2.m(
                            newPosition,
                            "updateData - ViewHolder non trouvé pour la position ",
                            " après mise à jour.",
                            "GridChannelAdapter"
                        )
                    }
                } else {
                    Log.d("GridChannelAdapter", "updateData - Impossible de trouver la nouvelle position pour l'Item ID: $itemId")
                }
            }

            // ============ CategoryAdapter =============
            12 -> {
                val adapter = target as CategoryAdapter
                @Suppress("UNCHECKED_CAST")
                val groups = value as HashSet<Long?>
                // Null ids are skipped, and a null items list yields -1, so nothing is notified
                // for it. Each id that is found is redrawn on its own.
                for (itemId in groups) {
                    if (itemId == null) continue
                    val pos = adapter.items?.indexOfFirst { it?.id == itemId } ?: -1
                    if (pos >= 0) adapter.notifyItemChanged(pos)
                }
            }
            13 -> {
                val fragment = target as GroupVisibilityListFragment
                val playlistId = fragment.playlistId
                val firstDao = value as EpisodeDaoImpl
                // The parental check runs on this task's thread. Its result goes to
                // GroupVisibilityRunnable on the UI thread, but only while the fragment is still
                // added.
                val isParentalActive = firstDao.isParentalActive(playlistId)

                if (fragment.isAdded) {
                    fragment.requireActivity().runOnUiThread(GroupVisibilityRunnable(fragment, isParentalActive, firstDao))
                }
            }
            14 -> {
                val activity = target as LoadingActivity
                // The long toast is shown, and the activity finishes right after.
                AppUtils.makeToast(activity, value as String, Toast.LENGTH_LONG).show()
                activity.finish()
            }
            15 -> {
                val activity = target as M3ULoadingActivity
                val playlistInfo = value as PlaylistInfo

                val loadingModal = activity.findViewById<View>(R.id.loadingModal)
                val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
                val loadingMessage = activity.findViewById<TextView>(R.id.loadingMessage)
                activity.stopButton = activity.findViewById(R.id.btnStopLoading)

                loadingModal?.visibility = View.VISIBLE
                // When the layout provides the stop button, it is shown, gets M3ULoadingTask
                // posted to it and receives a click listener. A missing button skips all three
                // steps.
                activity.stopButton?.let { button ->
                    button.visibility = View.VISIBLE
                    button.post(M3ULoadingTask(activity, 5))
                    button.setOnClickListener(M3ULoadingClickListener2(activity, 0))
                }

                // Créer la nouvelle tâche de chargement
                val newTask = PlaylistLoadTask(
                    activity,
                    activity.database,
                    activity.userSession,
                    progressBar,
                    loadingMessage,
                    activity,
                    activity.executor
                )
                // The new task is stored on the activity before execute, so loadTask already
                // refers to it when loading starts.
                activity.loadTask = newTask

                newTask.execute(playlistInfo)
            }
            16 -> {
                val baseContext = target as M3ULoadingActivity
                // The error text is the localized prefix followed directly by the mediator's
                // state, with no separator.
                val errorMessage = baseContext.getString(R.string.toast_error_qr) + (value as TabMediator).state
                AppUtils.makeToast(baseContext, errorMessage, Toast.LENGTH_LONG).show()
            }
            17 -> {
                val task = target as PlaylistLoadTask
                val activity = task.loadingActivity
                val errorMessage = value as String

                val builder = DialogBuilder(activity)
                val v = activity.layoutInflater.inflate(R.layout.dialog_authentication_error, null)
                builder.setView(v)

                val tvMessage = v.findViewById<TextView>(R.id.tvAuthErrorMessage)
                val btnRetry = v.findViewById<Button>(R.id.btnRetryAuth)
                val btnCancel = v.findViewById<Button>(R.id.btnCancelAuth)

                tvMessage.text = errorMessage

                val dialog = builder.create()
                // The transparent window background leaves only the inflated layout's own drawing
                // visible.
                if (dialog.window != null) {
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                }

                btnRetry.setOnClickListener(ActivityClickHandler(activity, dialog, 1))
                btnCancel.setOnClickListener(DialogClickHandler(dialog, 6))
                // Focus goes to the retry button when the dialog appears. Pressing back cancels
                // the dialog through DialogCancelHandler.
                dialog.setOnShowListener(FocusOnShowListener(btnRetry, 4))
                dialog.setCancelable(true)
                dialog.setOnCancelListener(DialogCancelHandler())
                dialog.show()
            }

            // ============ MyApplication ============
            18 -> {
                val rootView = target as View
                val targetActivity = value as Activity
                MyApplication.runApplyGlobalFontPreference(rootView, targetActivity)
            }
            19 -> {
                val fragment = target as MyWaveFragment

                if (!fragment.isAdded) return

                // Focus is not restored while the loading container is visible.
                val isLoading = fragment.loadingContainer?.visibility == View.VISIBLE
                if (isLoading) return

                val targetView = value as View?

                if (targetView != null && targetView.isShown && targetView.isFocusable) {
                    targetView.requestFocus()
                } else if (fragment.selectedSection != RecyclerView.NO_POSITION && fragment.selectedItem != RecyclerView.NO_POSITION) {
                    fragment.restoreSectionFocus()
                } else if (fragment.heroWatchButton?.isFocusable == true) {
                    fragment.heroWatchButton.requestFocus()
                }

            }
            20 -> {
                val fragment = target as MyWaveFragment

                if (!fragment.isAdded) return

                val req = value as LoadRequest
                val currentItem = fragment.currentItem
                val currentNormUrl = currentItem?.key()

                // The hero image loads only when the request's key matches the current item's key,
                // so a late image for an item the user has left is dropped. An empty current key
                // loads nothing.
                if (!currentNormUrl.isNullOrEmpty() && currentNormUrl == req.key()) {
                    fragment.loadHeroImage(req)
                }

            }
            21 -> {
                val fragment = target as PlaylistGeneralFragment
                if (!fragment.isAdded) return

                val dateString = value as String

                fragment.lastUpdateText?.apply {
                    // The localized label and the date are joined with a space, and the text view
                    // is made visible.
                    text = "${fragment.getString(R.string.ui_derniere_mise_a_jour)} $dateString"
                    visibility = View.VISIBLE
                }

            }

            // ============ PlaylistManagementActivity ============
            22 -> {
                val activity = target as PlaylistManagementActivity
                // The pending row focus is restored with 0 as the second argument.
                activity.restoreFocus(value as PendingRowFocus, 0)

            }

            // ============ PlaylistSettingsFragment ============
            23 -> {
                val fragment = target as PlaylistSettingsFragment

                // Focus is requested only while the fragment is added and not detached.
                if (!fragment.isAdded || fragment.isDetached) return

                val baseContext = value as View
                baseContext?.requestFocus()

            }
            24 -> {
                val fragment = target as PlaylistSettingsFragment
                if (fragment.activity == null || !fragment.isAdded || fragment.isDetached) return

                val nextRunText = value as String
                // Shows the scheduled next run in a themed dialog, then clears nextRunPending once
                // the dialog is shown.
                val builder = DialogBuilder(fragment.requireContext(), R.style.AlertDialogTheme)
                    .setTitle(fragment.getString(R.string.dialog_mise_a_jour_programmee))
                    .setMessage("${fragment.getString(R.string.dialog_mise_a_jour_programmee_pour)} $nextRunText")
                    .setPositiveButton(fragment.getString(R.string.btn_ok), null)
                val dialog = builder.create()
                DialogUtils.setupAlertDialog(dialog, null)
                dialog.show()
                fragment.nextRunPending = false

            }
            25 -> {
                val fragment = target as PlaylistSettingsFragment
                val targetPlaylists = value as MultiCallback
                // A failure while loading playlists is logged and an empty list is passed on
                // instead, so the follow-up runnable still runs.
                val playlists = try {
                    fragment.getPlaylistsForAutoUpdate()
                } catch (e: Exception) {
                    Log.w("PlaylistSettings", "Erreur lors du chargement des playlists", e)
                    emptyList<Any>()
                }
                // The fragment's handler is created on the main looper on first use and stored for
                // later posts.
                val handler = fragment.handler ?: Handler(Looper.getMainLooper()).also {
                    fragment.handler = it
                }

                // TaskRunnable2 receives the callback and the playlists that were loaded on this
                // thread.
                handler.post(TaskRunnable2(fragment, targetPlaylists, playlists, 16))

            }
            26 -> {
                val onetime = value as RecyclerView
                // The one-element array is a flag shared by every run of this task. The first run
                // makes the list fully opaque and sets the flag, and later runs do nothing.
                val boolArray = target as BooleanArray
                if (!boolArray[0]) {
                    boolArray[0] = true
                    onetime.setAlpha(1.0f)
                }

            }

            // ============ PreferencesFragment ============
            27 -> {
                val fragment = target as PreferencesFragment
                val profile = value as UserEntity

                // The profile is made active before focus is restored. A null profileManager skips
                // activation but still restores focus.
                fragment.profileManager?.setActiveProfile(profile.userId, true)

                fragment.restoreFocusAfterRefresh()

            }
            28 -> {
                val uri = value as Uri
                val fragment = target as PreferencesFragment

                try {
                    // requireContext throws when the fragment is detached. That exception lands in
                    // the catch below like a failed restore, and since isAdded is then false,
                    // nothing is posted.
                    AppUtils.restoreBackup(fragment.requireContext().applicationContext, uri)
                    // The process stays (the screens restart): the guide's group counts are read again from the restored data.
                    GroupCountCache.invalidate()

                    // PreferencesTask 0 follows a successful restore and 1 follows a failed one.
                    // Each is posted only while the fragment is added.
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(PreferencesTask(fragment, 0))
                    }
                } catch (e: Exception) {
                    Log.e("PreferencesFragment", "Manual restore failed", e)
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(PreferencesTask(fragment, 1))
                    }
                }

            }

            // ============ ProfileSelectionActivity ============
            else -> {
                val activityprofile = target as ProfileSelectionActivity
                val activeProfileId = activityprofile.activeProfileStore.getActiveUserId()

                @Suppress("UNCHECKED_CAST")
                val userProfiles = value as List<UserEntity>

                // The list scrolls to the active profile. An id of -1, meaning no active profile,
                // or an id absent from the list, gives index 0.
                val scrollIndex = if (activeProfileId != -1L) {
                    val index = userProfiles.indexOfFirst { it.userId == activeProfileId }
                    if (index >= 0) index else 0
                } else {
                    0
                }

                activityprofile.profilesRecycler.scrollToPosition(scrollIndex)

                val _h = Handler(Looper.getMainLooper())
                // b_2 is then scheduled on the main looper 200 ms later with the same index.
                _h.postDelayed(b_2(activityprofile, scrollIndex, 12), 200)

            }
        }
    }
}
