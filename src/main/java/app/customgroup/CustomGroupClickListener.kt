/*
 * Handles clicks on the controls of the custom group management screen. Each listener instance is
 * bound to one action code from the companion object, and onClick dispatches on it with a single
 * when. Every branch reads and writes state held on the activity (current type, selected group,
 * group filter, search view, busy flag, active dialog), then calls back into the activity to
 * refresh views, rerun the search or reload groups. Actions that use a dialog build a
 * MaterialAlertDialogBuilder and pass it through activity.showStyledDialog before showing it. The
 * bulk toggle runs its DAO queries on Dispatchers.IO inside the activity's lifecycleScope and
 * updates the UI after withContext returns.
 */
package app.customgroup

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.ui.GroupSelection
import app.util.AppUtils
import com.apollogroup.tvplayer.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance serves one control. actionId should be one of the ACTION_ constants below; any
 * other value only asks the activity to focus the clicked view.
 */
class CustomGroupClickListener(
            private val activity: CustomGroupManagementActivity,
            private val actionId: Int
        ) : View.OnClickListener {

            /**
             * view is read only by the fallback branch at the end; every other branch ignores it.
             */
            override fun onClick(view: View?) {

                when (actionId) {
                    ACTION_SWITCH_TYPE -> {
                        val userId = activity.sessionManager.getActiveUserId()
                        val playlistId = activity.sessionManager.getActivePlaylistId()
                        // -1 is treated as "none" for both the user and the playlist. Both must be
                        // set because the chosen type is persisted per user and playlist.
                        if (userId != -1L && playlistId != -1L) {
                            val listOfTypes = listOf("LIVE", "VOD", "SERIE")
                            // Finds the radio item to preselect. For example, current type VOD
                            // preselects index 1. An unrecognised type gives indexOf -1, which
                            // takeIf rejects, so the dialog opens on LIVE at index 0.
                            var typeIndex = listOfTypes.indexOf(activity.currentType).takeIf { it >= 0 } ?: 0
                            // The labels keep the order of listOfTypes, so a radio position maps
                            // straight back to a type code. Any code other than LIVE and SERIE
                            // gets the movies label.
                            val labels = listOfTypes.map {
                                when (it) {
                                    "LIVE" -> activity.getString(R.string.custom_groups_type_live)
                                    "SERIE" -> activity.getString(R.string.custom_groups_type_series)
                                    else -> activity.getString(R.string.custom_groups_type_movies)
                                }
                            }
                            // Tapping a radio item only records typeIndex. Nothing is applied
                            // until Continue is pressed, and Cancel discards the pick.
                            val builder = MaterialAlertDialogBuilder(activity)
                                .setTitle(R.string.custom_groups_dialog_type_title)
                                .setSingleChoiceItems(labels.toTypedArray(), typeIndex) { _, which ->
                                    typeIndex = which
                                }
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(R.string.dialog_action_continue) { dialog, _ ->
                                    val chosenType = listOfTypes.getOrElse(typeIndex) { "LIVE" }
                                    dialog.dismiss()
                                    // Only a real change resets state. The selected group, its key
                                    // and the group filter are cleared before the new type is
                                    // persisted and the search, counters, type UI and group list
                                    // are rebuilt.
                                    if (chosenType != activity.currentType) {
                                        activity.currentType = chosenType
                                        activity.selectedGroupId = null
                                        activity.selectedGroupKey = null
                                        activity.groupFilterId = null
                                        activity.groupFilterValue = null
                                        activity.persistLastType(userId, playlistId, activity.currentType)
                                        // The query text is cleared without submitting it (second
                                        // argument false). The explicit runSearch call below is
                                        // what supplies new results.
                                        activity.searchView.setQuery("", false)
                                        activity.searchView.clearFocus()
                                        activity.updateActiveTypeUi()
                                        activity.updateCounters()
                                        // This call passes force = true, unlike the filter actions
                                        // below, which pass false. The group reload that follows
                                        // passes autoOpen = false.
                                        activity.runSearch("", force = true)
                                        activity.reloadGroups(autoOpen = false, forceReload = false)
                                    } else {
                                        // Confirming the type already shown still writes it for
                                        // this user and playlist, but resets nothing.
                                        activity.persistLastType(userId, playlistId, activity.currentType)
                                    }
                                }
                            activity.showStyledDialog(builder).show()
                        } else {
                            // Without an active user and playlist, no dialog opens and a short
                            // toast is shown instead.
                            AppUtils.makeToastFromResource(
                                activity,
                                R.string.toast_playlist_not_selected,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    ACTION_RENAME_GROUP -> {
                        // Rename and delete both need the resolved group object. When
                        // findSelectedGroup returns null, the type-specific toast asking the user
                        // to select a group is shown instead.
                        val selectedGroup = activity.findSelectedGroup()
                        if (selectedGroup == null) {
                            activity.showSelectGroupToast(activity.currentType)
                        } else {
                            activity.showRenameDialog(selectedGroup)
                        }
                    }

                    ACTION_DELETE_GROUP -> {
                        val selectedGroup = activity.findSelectedGroup()
                        if (selectedGroup == null) {
                            activity.showSelectGroupToast(activity.currentType)
                        } else {
                            activity.confirmDeleteGroup(selectedGroup)
                        }
                    }

                    ACTION_EDIT_PALETTE -> {
                        // Palette editing needs only the selected group's id, not the resolved
                        // group.
                        val groupId = activity.selectedGroupId
                        if (groupId == null) {
                            activity.showSelectGroupToast(activity.currentType)
                        } else {
                            // Index 0 is the no-colour entry, built with a null first argument,
                            // followed by the activity's palette colours. The adapter and the
                            // choice listener get the same list, so a clicked row position indexes
                            // straight into it.
                            val options = buildList {
                                add(
                                    PaletteOption(
                                        null,
                                        R.string.custom_groups_color_none
                                    )
                                )
                                addAll(activity.paletteColors)
                            }
                            val adapter = PaletteAdapter(activity, activity, options)
                            val builder = MaterialAlertDialogBuilder(activity)
                                .setTitle(R.string.custom_groups_button_palette)
                                .setAdapter(
                                    adapter,
                                    PaletteChoiceListener(
                                        options,
                                        activity,
                                        groupId
                                    )
                                )
                            activity.showStyledDialog(builder).show()
                        }
                    }

                    ACTION_TOGGLE_SELECTED_FILTER -> {
                        // Does nothing while the button is disabled.
                        if (activity.filterSelectedButton.isEnabled) {
                            // Flips showSelectedOnly. Turning it on also clears the search text
                            // and any group filter; turning it off keeps both.
                            val newState = !activity.showSelectedOnly
                            activity.showSelectedOnly = newState
                            if (newState) {
                                activity.searchView.setQuery("", false)
                                activity.searchView.clearFocus()
                                if (activity.groupFilterId != null) {
                                    activity.groupFilterId = null
                                    activity.groupFilterValue = null
                                }
                            }
                            activity.updateSelectedFilterButton()
                            // The search reruns with whatever query the view now holds, which is
                            // empty right after the filter was turned on.
                            val query = activity.searchView.query?.toString().orEmpty()
                            activity.runSearch(query, force = false)
                        }
                    }

                    ACTION_FILTER_BY_GROUP -> {
                        if (activity.groupFilterButton.isEnabled) {
                            // Only groups of the current type are listed. A missing map entry
                            // counts as an empty list and shows the no-groups toast.
                            val groups = activity.groupListsByType[activity.currentType].orEmpty()
                            if (groups.isEmpty()) {
                                AppUtils.makeToastFromResource(activity, R.string.custom_groups_filter_no_groups, Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                // ids and labels are filled in lockstep, so dialog position i maps
                                // to ids[i], and position 0 is the clear option with a null id.
                                // For example, two groups give labels [clear, A, B] and ids [null,
                                // idA, idB].
                                val ids = mutableListOf<Long?>()
                                val labels = mutableListOf<String>().apply {
                                    add(activity.getString(R.string.custom_groups_filter_clear))
                                    ids.add(null)
                                }
                                groups.forEach { summary ->
                                    val playlistLabel = summary.playlistName?.takeIf { it.isNotBlank() }
                                        ?: activity.getString(R.string.custom_groups_playlist_filter_unknown)
                                    // Each row formats the group name, a playlist label and the
                                    // count. A null or blank playlist name falls back to the
                                    // unknown-playlist text.
                                    labels.add(
                                        activity.getString(
                                            R.string.custom_groups_filter_group_option_format,
                                            summary.groupName,
                                            playlistLabel,
                                            summary.count
                                        )
                                    )
                                    ids.add(summary.id)
                                }
                                // Preselects the active filter. With no filter, the null
                                // groupFilterId matches position 0. An id missing from the list
                                // gives -1, which leaves no item checked.
                                val currentIndex = ids.indexOf(activity.groupFilterId)
                                val builder = MaterialAlertDialogBuilder(activity)
                                    .setTitle(R.string.custom_groups_filter_dialog_title)
                                    .setSingleChoiceItems(labels.toTypedArray(), currentIndex) { dialog, which ->
                                        val selectedId = ids.getOrNull(which)
                                        // A single tap both picks an item and closes the dialog;
                                        // there is no confirm button.
                                        dialog.dismiss()
                                        // Picking clear reruns the search only if a filter was
                                        // actually set, so clearing twice does nothing.
                                        if (selectedId == null) {
                                            if (activity.groupFilterId != null) {
                                                activity.groupFilterId = null
                                                activity.groupFilterValue = null
                                                activity.runSearch(
                                                    activity.searchView.query?.toString().orEmpty(),
                                                    force = false
                                                )
                                            }
                                        } else {
                                            // The summary is looked up again by id in the current
                                            // type's list, so its group name can be stored as
                                            // groupFilterValue. If it is not found, the lambda
                                            // returns after the dismiss with nothing changed.
                                            val selected =
                                                activity.groupListsByType[activity.currentType].orEmpty()
                                                    .firstOrNull { it.id == selectedId }
                                                    ?: return@setSingleChoiceItems
                                            // Picking the filter that is already active skips the
                                            // search.
                                            if (activity.groupFilterId != selected.id) {
                                                activity.groupFilterId = selected.id
                                                activity.groupFilterValue = selected.groupName
                                                activity.runSearch(
                                                    activity.searchView.query?.toString().orEmpty(),
                                                    force = false
                                                )
                                            }
                                        }
                                    }
                                    .setNegativeButton(android.R.string.cancel, null)
                                activity.showStyledDialog(builder).show()
                            }
                        }
                    }

                    ACTION_NEW_GROUP -> {
                        val activeUserId = activity.sessionManager.getActiveUserId()
                        // Creating a group checks only for an active user, not a playlist.
                        if (activeUserId == -1L) {
                            AppUtils.makeToastFromResource(
                                activity,
                                R.string.toast_aucune_session_utilisateur_playlist_active,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // createNewGroup runs in the activity's lifecycleScope, so the
                            // coroutine is cancelled when the activity is destroyed.
                            activity.lifecycleScope.launch {
                                activity.createNewGroup(activeUserId)
                            }
                        }
                    }

                    // The three section buttons use the same type codes as the type switch: LIVE,
                    // VOD and SERIE.
                    ACTION_SHOW_LIVE -> {
                        activity.toggleSection("LIVE")
                    }

                    ACTION_SHOW_MOVIES -> {
                        activity.toggleSection("VOD")
                    }

                    ACTION_SHOW_SERIES -> {
                        activity.toggleSection("SERIE")
                    }

                    ACTION_ADD_ALL_FILTERED -> {
                        // Bulk toggling needs, in this order, an enabled button, an active group
                        // filter, a selected target group, and an active user and playlist. Each
                        // missing requirement gets its own toast.
                        if (activity.selectAllFilteredButton.isEnabled) {
                            val filterId = activity.groupFilterId
                            if (filterId == null) {
                                AppUtils.makeToastFromResource(
                                    activity,
                                    R.string.custom_groups_bulk_add_no_filter,
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // Uses groupFilterSection as the groupName argument of the
                                // bulk-add query when it is set, and the current type code
                                // otherwise.
                                val selectedGroupName = activity.groupFilterSection ?: activity.currentType
                                val groupId = activity.selectedGroupId
                                if (groupId == null) {
                                    activity.showSelectGroupToast(activity.currentType)
                                } else {
                                    val userId = activity.sessionManager.getActiveUserId()
                                    val playlistId = activity.sessionManager.getActivePlaylistId()
                                    if (userId == -1L || playlistId == -1L) {
                                        AppUtils.makeToastFromResource(
                                            activity,
                                            R.string.toast_aucune_session_utilisateur_playlist_active,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        // Marks the operation busy and refreshes the button before
                                        // any work starts. Any dialog tracked in activeDialog is
                                        // dismissed, so the progress dialog becomes the only
                                        // tracked one.
                                        activity.selectAllBusy = true
                                        activity.updateSelectAllButton()
                                        activity.activeDialog?.dismiss()
                                        activity.activeDialog = null

                                        val progressView = activity.layoutInflater.inflate(
                                            R.layout.dialog_saving_progress,
                                            null
                                        )
                                        progressView.findViewById<TextView>(R.id.tvProgressMessage)
                                            ?.setText(R.string.custom_groups_bulk_toggle_loading)

                                        // Back presses and outside touches cannot close the
                                        // progress dialog, so it stays up until the coroutine
                                        // dismisses it through activeDialog.
                                        val progressDialog =
                                            MaterialAlertDialogBuilder(activity).setView(progressView)
                                                .setCancelable(false)
                                                .create()
                                                .apply {
                                                    setCanceledOnTouchOutside(false)
                                                    window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                                                }

                                        progressDialog.show()
                                        activity.activeDialog = progressDialog

                                        // Keys already selected for the target group are passed
                                        // through KeyNormalizer, which trims and upper-cases the
                                        // name (" news " becomes "NEWS"). The resulting set is
                                        // given as exclusions to both count queries.
                                        val excludeKeys = activity.selectedGroupKeys
                                            .asSequence()
                                            .map(KeyNormalizer)
                                            .toSet()

                                        activity.lifecycleScope.launch {
                                            // Any failure of the bulk operation ends up as a null result.
                                            val result = runCatching {
                                                // Both DAO queries run on Dispatchers.IO, and
                                                // withContext hands the resulting BulkToggleWorker
                                                // back to the launching coroutine.
                                                withContext(Dispatchers.IO) {
                                                    val countAdded = activity.customGroupDao.AddBulkCountCustomGroup(
                                                        dsQuery = AddBulkCountQuery(),
                                                        userID = userId,
                                                        groupFilterID = filterId,
                                                        groupName = selectedGroupName,
                                                        idOfGroupWhereYouWantToAdd = groupId,
                                                        excludeGroupKeys = excludeKeys
                                                    )

                                                    // The action is chosen from the counts: the add
                                                    // query runs first, and the remove query runs only
                                                    // when add reports zero. For example, add 3 gives
                                                    // ADD 3; add 0 and remove 5 gives REMOVE 5; both 0
                                                    // gives ADD 0.
                                                    if (countAdded > 0) {
                                                        BulkToggleWorker(
                                                            count = countAdded,
                                                            action = ToggleAction.ADD
                                                        )
                                                    } else {
                                                        val countRemoved =
                                                            activity.customGroupDao.removeBulkCountCustomGroup(
                                                                RemoveBulkCountQuery(),
                                                                userId,
                                                                filterId,
                                                                groupId,
                                                                excludeKeys
                                                            )

                                                        if (countRemoved > 0) {
                                                            BulkToggleWorker(
                                                                count = countRemoved,
                                                                action = ToggleAction.REMOVE
                                                            )
                                                        } else {
                                                            BulkToggleWorker(
                                                                count = 0,
                                                                action = ToggleAction.ADD
                                                            )
                                                        }
                                                    }
                                                }
                                            }.onFailure { if (it is CancellationException) throw it }.getOrNull()

                                            // onFailure above rethrows CancellationException, so
                                            // cancellation propagates instead of turning into the
                                            // error toast. For any other outcome, the dialog is
                                            // dismissed and the busy flag cleared before the
                                            // result is checked.
                                            activity.activeDialog?.dismiss()
                                            activity.activeDialog = null
                                            activity.selectAllBusy = false

                                            // Each of the three branches ends with
                                            // updateSelectAllButton, so the button reflects the
                                            // cleared busy flag.
                                            if (result == null) {
                                                AppUtils.makeToastFromResource(
                                                    activity,
                                                    R.string.custom_groups_bulk_toggle_error,
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                activity.updateSelectAllButton()
                                            } else if (result.count == 0) {
                                                // A zero count picks the add-none or remove-none
                                                // message according to the reported action. With the
                                                // queries above, two zero counts arrive here as ADD.
                                                val messageRes = if (result.action == ToggleAction.REMOVE)
                                                    R.string.custom_groups_bulk_remove_none
                                                else
                                                    R.string.custom_groups_bulk_add_none
                                                AppUtils.makeToastFromResource(activity, messageRes, Toast.LENGTH_SHORT)
                                                    .show()
                                                activity.updateSelectAllButton()
                                            } else {
                                                // On a nonzero count, the target group's selected
                                                // keys are reloaded first. Then the current query
                                                // reruns, the current type's data is refreshed
                                                // through the companion call, GroupSelection is
                                                // notified with the group id, and the group list
                                                // reloads.
                                                activity.loadSelectedKeys(groupId)

                                                val currentQuery = activity.searchView.query?.toString().orEmpty()
                                                activity.runSearch(currentQuery, force = false)
                                                CustomGroupManagementActivity.refreshTypeData(activity.currentType)

                                                GroupSelection.notifyGroupChanged(groupId)
                                                activity.reloadGroups(autoOpen = false, forceReload = false)

                                                // getQuantityString takes the count twice: once to
                                                // choose the plural form and once as the format
                                                // argument. For example, 1 gives the singular
                                                // message and 4 the plural one.
                                                val successMessage = if (result.action == ToggleAction.REMOVE) {
                                                    activity.resources.getQuantityString(
                                                        R.plurals.custom_groups_bulk_remove_success,
                                                        result.count,
                                                        result.count
                                                    )
                                                } else {
                                                    activity.resources.getQuantityString(
                                                        R.plurals.custom_groups_bulk_add_success,
                                                        result.count,
                                                        result.count
                                                    )
                                                }
                                                AppUtils.makeToast(activity, successMessage, Toast.LENGTH_SHORT).show()
                                                activity.updateSelectAllButton()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Fallback for any action id not matched above. view is force-unwrapped
                        // here, so this path needs a non-null view.
                        activity.requestFocusOn(view!!)
                    }
                }

            }

            /**
             * Action codes passed as actionId. Each value must stay distinct because onClick
             * dispatches on them with a single when.
             */
            companion object {
                const val ACTION_ADD_ALL_FILTERED = 0
                const val ACTION_SWITCH_TYPE = 1
                const val ACTION_RENAME_GROUP = 2
                const val ACTION_DELETE_GROUP = 3
                const val ACTION_EDIT_PALETTE = 4
                const val ACTION_TOGGLE_SELECTED_FILTER = 5
                const val ACTION_FILTER_BY_GROUP = 6
                const val ACTION_NEW_GROUP = 7
                const val ACTION_SHOW_LIVE = 8
                const val ACTION_SHOW_MOVIES = 9
                const val ACTION_SHOW_SERIES = 10
            }
        }
