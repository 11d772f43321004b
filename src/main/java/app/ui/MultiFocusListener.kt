/*
 * Dispatches focus changes for many screens from one View.OnFocusChangeListener, with kind
 * choosing the branch and each branch casting target and extra to its own types, so pairing a kind
 * with the wrong objects throws ClassCastException. List branches (0, 5, 7) record the focused row
 * as the adapter's selection, and kinds 0 and 5 post a 500 ms task that replaces any earlier
 * pending one. Text-field branches (2, 13 and the else branch) debounce focus loss by posting a
 * runnable 120 ms later and keep it in a shared slot, so regaining focus in time cancels it. The
 * remaining branches restyle views, show details or move the keyboard and scroll state.
 */
package app.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.MultiActionRunnable
import androidx.core.widget.NestedScrollView
import app.callbacks.CallbackAdapter
import androidx.core.content.ContextCompat
import app.customgroup.FocusRunnable
import app.task.ActionRunnable
import app.ui2.EpgFragmentViewRunnable
import app.util.MultiTypeHandler
import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.local.t_2
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import kotlin.jvm.internal.Ref

/** Focus listener shared by several screens; [kind] selects which screen's behaviour applies. */
internal class MultiFocusListener(
  private val target: Any,
  private val extra: Any,
  private val kind: Int
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View, hasFocus: Boolean) {
    when (kind) {
      0 ->
        run {
          // Gaining focus marks the adapter focused before the row's highlight is computed from
          // the adapter's selection.
          val adapter = target as ChannelNavigatorAdapter
          if (hasFocus) adapter.setFocusState(true)
          val holder = extra as SourceLogoViewHolder
          val position = holder.bindingAdapterPosition
          val selectedPosition = adapter.selectedPosition
          holder.itemView.isSelected = adapter.isItemSelected(position)
          val label = holder.titleView
          val handler = adapter.handler

          if (hasFocus) {
            if (adapter.playerActivity == null) return@run
            val pos = holder.bindingAdapterPosition
            // -1 is RecyclerView.NO_POSITION, returned while the holder is unbound or being
            // removed, so nothing is selected or scheduled.
            if (pos == -1) return@run
            adapter.setSelectedPosition(pos, false)
            val entity = adapter.getChannelAt(pos)
            if (entity != null) {
              // Cancelling the previous task first means that when the user moves quickly across
              // rows, only the last focused row's task runs, 500 ms after it gained focus.
              adapter.pendingScroll?.let {
                handler.removeCallbacks(it)
                adapter.pendingScroll = null
              }
              val task = MultiActionRunnable(adapter, entity, pos, 4)
              adapter.pendingScroll = task
              handler.postDelayed(task, 500L)
            }
            label.isSelected = true
          } else {
            label.isSelected = false
            adapter.pendingScroll?.let {
              handler.removeCallbacks(it)
              adapter.pendingScroll = null
            }
            val recycler = adapter.recyclerView
            // Without a recycler the focus state is cleared at once; otherwise the clearing is
            // posted, so it runs after focus may already have moved to another row.
            if (recycler == null) {
              adapter.setFocusState(false)
            } else {
              recycler.post(ActionRunnable(adapter, 24))
            }
          }
        }
      1 ->
        run {
          val parentAdapter = target as OptionsAdapter
          if (!hasFocus) return@run
          val fragment = parentAdapter.clickHandler as ChannelVisibilityManagementFragment? ?: return@run
          (extra as TabViewHolder).bindingAdapterPosition
          fragment.setHelpText(R.string.help_channel_visibility_default)
        }
      2 ->
        run {
          val fragment = target as EpgChannelAssignmentEditorFragment
          // extra is a one-slot array that outlives single calls and holds the pending focus-loss
          // task.
          val tasks = extra as Array<Runnable?>

          // Focus loss schedules EpgFocusTask 120 ms later and replaces any earlier one; focus
          // returning within that time removes it, so a brief focus bounce does not trigger it.
          if (!hasFocus) {
            tasks[0]?.let { view.removeCallbacks(it) }
            val task = EpgFocusTask(fragment, view, 1)
            tasks[0] = task
            view.postDelayed(task, 120L)
            return@run
          }

          tasks[0]?.let {
            view.removeCallbacks(it)
            tasks[0] = null
          }
          val editText = view as EditText
          // Showing the cursor, selecting at the text length and hiding it again puts the caret at
          // the end; for the text "abc" the selection is 3.
          editText.isCursorVisible = true
          editText.text?.let { editText.setSelection(it.length) }
          editText.isCursorVisible = false
        }
      3 ->
        run {
          val favoritesAdapter = target as EpisodeAdapter
          val holder = extra as ChannelViewHolder6

          if (hasFocus) {
            holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.accent_color))
            holder.itemView.animate().scaleX(1.035f).scaleY(1.035f).setDuration(150L).start()
            holder.title.isSelected = true

            // The episode spotlight opens only when a marker is set and the position lies inside
            // the episode list.
            val listener = favoritesAdapter.marker ?: return@run
            val index = holder.adapterPosition
            if (index == -1) return@run
            val episodes = favoritesAdapter.episodes
            if (episodes == null || index >= episodes.size) return@run
            val episode = favoritesAdapter.episodes!![index] as EpisodeEntity
            // The marker must be a MultiTypeHandler whose target is a SerieDetailsActivity.
            val detailsHandler = listener as MultiTypeHandler
            (detailsHandler.target as SerieDetailsActivity).showEpisodeSpotlight(episode, index)
          } else {
            holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_primary))
            holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(150L).start()
            holder.title.isSelected = false
          }
        }
      4 ->
        run {
          val decelerateInterpolator = FilmsActivity.decelerateInterpolator
          val filmsActivity = target as FilmsActivity
          val button = extra as ImageButton

          if (hasFocus) {
            button.imageTintList = ContextCompat.getColorStateList(filmsActivity, R.color.accent_color)
          } else {
            button.imageTintList = ContextCompat.getColorStateList(filmsActivity, android.R.color.white)
          }
        }
      5 ->
        run {
          val groupAdapter = target as ChannelAdapter2
          if (hasFocus) groupAdapter.setFocusedState(true)
          val holder = extra as TextViewHolder

          // A row is highlighted only when it is the selected position and the adapter is not
          // locked.
          holder.itemView.isSelected =
            holder.bindingAdapterPosition == groupAdapter.selectedPosition && !groupAdapter.isLocked
          val label = holder.titleView
          val handler = groupAdapter.handler

          // Focus loss follows the same order as kind 0: clear the label, drop the pending task,
          // then clear the focused state at once or through the container's message queue.
          if (!hasFocus) {
            label.isSelected = false
            groupAdapter.pendingRunnable?.let {
              handler.removeCallbacks(it)
              groupAdapter.pendingRunnable = null
            }
            val container = groupAdapter.container
            if (container == null) {
              groupAdapter.setFocusedState(false)
            } else {
              container.post(DelayedAction(groupAdapter, 9))
            }
            return@run
          }

          if (groupAdapter.groupSource == null) return@run
          val pos = holder.bindingAdapterPosition
          if (pos == -1) return@run

          groupAdapter.setSelectedPosition(pos, false)
          val groupEntity = groupAdapter.groupAt(pos) as GroupEntity
          // The custom name takes precedence; the original name is used only when customName is
          // null.
          val displayName = groupEntity.customName ?: groupEntity.originalName
          groupAdapter.pendingRunnable?.let {
            handler.removeCallbacks(it)
            groupAdapter.pendingRunnable = null
          }
          // Like kind 0, only the most recently focused group's task fires, 500 ms after focus.
          val task = t_2(groupAdapter, groupEntity, displayName, pos, 5)
          groupAdapter.pendingRunnable = task
          handler.postDelayed(task, 500L)
          label.isSelected = true
        }
      6 ->
        run {
          val adapter = target as GroupVisibilityAdapter
          // A focused card gets the focus background and elevation 6; an unfocused one gets the
          // card background and elevation 2.
          val bgColor =
            ContextCompat.getColor(
              view.context,
              if (hasFocus) R.color.Settings_focus_background else R.color.Settings_card_background
            )
          val holder = extra as ItemViewHolder4
          holder.cardView.setCardBackgroundColor(bgColor)
          val elevation = if (hasFocus) 6f else 2f
          holder.cardView.cardElevation = elevation
          val idempotentFragment = adapter.fragment as GroupVisibilityListFragment
          if (hasFocus) idempotentFragment.setFragmentState(4)
        }
      7 ->
        run {
          val adapter = target as ChannelAdapter
          if (hasFocus) adapter.setActive(true)
          val holder = extra as PlayerChannelViewHolder
          // The holder is marked selected only when it is the selected index and the adapter is
          // not locked.
          holder.setChannelSelected(holder.bindingAdapterPosition == adapter.selectedIndex && !adapter.isLocked)

          if (hasFocus) {
            val videoPlayerActivity = adapter.tvActivity
            if (videoPlayerActivity != null) {
              val pos = holder.bindingAdapterPosition
              val name = holder.label
              if (pos == -1) {
                name.isSelected = false
                return@run
              }
              adapter.selectPosition(pos)
              val channel = adapter.itemAt(pos) as EPGEntity?
              videoPlayerActivity.categoryAdapter2?.selectPosition(pos)
              if (!videoPlayerActivity.isMultiScreen) {
                // A pending entity takes precedence over the current channel as the programme
                // panel's channel.
                val target = videoPlayerActivity.pendingEntity ?: videoPlayerActivity.currentChannel
                if (!videoPlayerActivity.isMultiScreen &&
                  videoPlayerActivity.activityVisible &&
                  videoPlayerActivity.channelCardView != null
                ) {
                  // A row without a programme resets the panel; otherwise a fetch is marked
                  // pending before the programme is applied.
                  if (channel == null) {
                    videoPlayerActivity.resetProgramPanel(target)
                  } else {
                    videoPlayerActivity.epgFetchPending = true
                    videoPlayerActivity.applyProgramme(target, channel)
                  }
                }
              }
              name.isSelected = true
              return@run
            }
          }

          // Reached on focus loss and also on focus gain when tvActivity is null; the adapter is
          // then deactivated directly or through a post on anchorView.
          val manager = adapter.anchorView
          if (manager == null) {
            adapter.setActive(false)
          } else {
            manager.post(DelayedAction(adapter, 11))
          }
        }
      8 ->
        run {
          val groupFragment = target as ChannelTvHolder
          if (!hasFocus) return@run
          val groupAdapter = groupFragment.adapter as CallbackAdapter
          val idempotentActivity = groupAdapter.target as EPGGuideActivity
          idempotentActivity.showProgramInfo(extra as EPGEntity)
        }
      9 ->
        run {
          val playerActivity = target as VideoPlayerActivity_TV
          // Handles focus only in multi-screen mode, and only for indexes that lie inside
          // itemHolders.
          if (!playerActivity.isMultiScreen || !hasFocus) return@run
          val context = extra as ChannelContext
          val index = context.index
          if (index < 0 || index >= playerActivity.itemHolders.size) return@run
          playerActivity.groupIndex = index
          playerActivity.updateSelectionState()
          val holder = playerActivity.settingsAt(index) ?: return@run
          val label = holder.label ?: return@run
          val currentChannel = holder.channel ?: return@run
          val channelName = currentChannel.displayName
          if (channelName.isNullOrEmpty()) return@run
          // Every slot is hidden before this slot's label shows the channel name; channels with an
          // empty or null name change nothing beyond the selection.
          playerActivity.hideAllPlayerSlots()
          label.text = channelName
          label.visibility = View.VISIBLE
          val task = playerActivity.dismissTask
          val handler4 = playerActivity.mainHandler4
          // The earlier dismiss task is removed and a new one is posted, so the 3000 ms delay
          // restarts on each focus.
          task?.let { handler4.removeCallbacks(it) }
          val runnable = PlayerTvRunnable(playerActivity, 14)
          playerActivity.dismissTask = runnable
          handler4.postDelayed(runnable, 3000L)
        }
      10 ->
        run {
          val posIndex = VideoPlayerActivity_TV.hiddenControlIds
          val activity = target as VideoPlayerActivity_TV
          // Selection mirrors focus in both directions; the scroll view work runs only on gain.
          view.isSelected = hasFocus
          if (!hasFocus) return@run
          val scrollView = extra as NestedScrollView?
          scrollView?.post(ClickRunnable(activity, view, scrollView, 2))
        }
      11 ->
        run {
          val overrideApplyFlag = CustomGroupManagementActivity.NO_FLAGS
          val activity = target as CustomGroupManagementActivity
          // Stays activated while the paired input still holds focus.
          activity.searchView.isActivated = hasFocus || (extra as EditText?)?.isFocused == true
        }
      12 ->
        run {
          val caseInsensitiveFlag = CustomGroupManagementActivity.NO_FLAGS
          val editText = target as TextInputEditText
          val activity = extra as CustomGroupManagementActivity
          if (hasFocus) {
            editText.isCursorVisible = false
          } else {
            // Losing focus hides the keyboard for this view; gaining focus only hides the cursor.
            activity.dismissKeyboard(false, false, view)
          }
        }
      13 ->
        run {
          val allowForeignFlag = CustomGroupManagementActivity.NO_FLAGS
          val activity = target as CustomGroupManagementActivity
          val task = extra as Ref.ObjectRef<Runnable?>
          // The search view's activated state follows this view's focus exactly.
          activity.searchView.isActivated = if (hasFocus) true else false

          // Same 120 ms debounce as kind 2, with the pending runnable kept in a Ref.ObjectRef
          // instead of an array.
          if (!hasFocus) {
            task.element?.let { view.removeCallbacks(it) }
            val btnTask = FocusRunnable(view, activity, 1)
            task.element = btnTask
            view.postDelayed(btnTask, 120L)
            return@run
          }

          task.element?.let { view.removeCallbacks(it) }
          task.element = null
          // The cursor is hidden only when the view is a TextView.
          if (view is TextView) view.isCursorVisible = false
        }
      else ->
        run {
          // Every kind not matched above, including negative values, ends up here and runs the
          // kind 2 behaviour with an EditEpgSourceDialogFragment and an EpgFragmentViewRunnable.
          val adapter3 = target as EditEpgSourceDialogFragment
          val tasks = extra as Array<Runnable?>

          if (!hasFocus) {
            tasks[0]?.let { view.removeCallbacks(it) }
            val task = EpgFragmentViewRunnable(adapter3, view, 1)
            tasks[0] = task
            view.postDelayed(task, 120L)
            return@run
          }

          tasks[0]?.let {
            view.removeCallbacks(it)
            tasks[0] = null
          }
          val editText = view as EditText
          editText.isCursorVisible = true
          editText.text?.let { editText.setSelection(it.length) }
          editText.isCursorVisible = false
        }
    }
  }
}
