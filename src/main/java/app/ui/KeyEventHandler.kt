/*
 * Routes remote-control and keyboard keys for many screens through one View.OnKeyListener. Each
 * instance pairs a target object with an integer kind, and onKey switches on kind, casts target to
 * the type that branch expects, and turns D-pad, Enter, Back and similar keys into focus moves,
 * list reordering, keyboard hiding or password-visibility toggles on that target. Returning true
 * consumes the event; returning false leaves it to the view system's default handling, such as
 * normal focus search. Most branches act only on ACTION_DOWN, while kinds 24, 7 and 8 swallow the
 * key-down of Back, Escape and gamepad B and act on the key-up. If a kind is paired with the wrong
 * target type, the first cast throws a ClassCastException.
 */
package app.ui

import android.content.Context
import android.content.ContextWrapper
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.HistoryViewHolder
import app.support2.FocusScroller
import app.task.ActorCreditsLoader
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.IdFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.StaticMenuPreferencesFragment
import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment

/**
 * KeyEventHandler: shared key listener; [kind] selects the screen-specific handling
 * applied to [target].
 */
class KeyEventHandler(
    val target: Any,
    val kind: Int
) : View.OnKeyListener {
    /**
     * Gets its result from the branch chosen by kind. Each branch either calls into its target and
     * returns true, or returns false so the framework keeps routing the key. v is the view the
     * listener is attached to. Several branches use its parent, context or root to find the
     * surrounding list or screen.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            // Leaves all of the decision to the adapter's listener and passes it the row's adapter
            // position and the raw key code.
            26 -> {
                val holder = target as app.support2.SectionViewHolder
                if (event.action != KeyEvent.ACTION_DOWN) return false
                // With no listener installed, the key goes unhandled and default focus search
                // applies.
                val ops = holder.adapter.listener ?: return false
                return ops.onKeyToggle(holder.bindingAdapterPosition, keyCode)
            }
            // Horizontal-row navigation for a FocusScroller item. LEFT steps back one item or, at
            // the first item, leaves the row. UP and DOWN move by one row. RIGHT is swallowed only
            // at the row's last item.
            25 -> {
                val scroller = target as FocusScroller
                if (event.action != KeyEvent.ACTION_DOWN) return false
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        val pos = scroller.getBindingAdapterPosition()
                        // Example: at adapter position 3, LEFT focuses position 2 through
                        // focusItem. At position 0, or when the row is not bound (NO_POSITION),
                        // control goes to the else branch, which moves focus out of the row.
                        if (pos != RecyclerView.NO_POSITION && pos > 0) {
                            scroller.focusItem(pos - 1, v)
                            // The row moved the focus itself: the press is consumed.
                            true
                        } else {
                            // The shared static counter on FocusScroller is bumped on every
                            // attempt to leave the row to the left, whether or not a target is
                            // found.
                            FocusScroller.focusAttempts++
                            // Walk the context chain to find the hosting FilmsActivity.
                            var activity: FilmsActivity? = null
                            var context: Context? = v!!.context
                            // A view's context can be a wrapper around the activity, for example a
                            // themed context, so it is unwrapped through baseContext until a
                            // FilmsActivity is found or the chain stops at a context that is not a
                            // ContextWrapper.
                            while (context is ContextWrapper) {
                                if (context is FilmsActivity) {
                                    activity = context
                                    break
                                }
                                context = context.baseContext
                            }
                            // Outside a FilmsActivity, the fallback is the menuMyWaveClickable
                            // view in the same root view. It is used only if it is currently shown
                            // and focusable; otherwise false lets the framework pick the next
                            // focus to the left.
                            if (activity == null) {
                                val rv = v.rootView ?: return false
                                val menuButton =
                                    rv.findViewById<View>(R.id.menuMyWaveClickable)
                                if (menuButton != null &&
                                    menuButton.isShown &&
                                    menuButton.isFocusable
                                ) {
                                    menuButton.requestFocus()
                                    return true
                                }
                                return false
                            }
                            // requestContentFocus is tried first, and only when it reports failure
                            // is requestFocusOnContent called. The key is consumed in both cases.
                            if (!activity.requestContentFocus()) {
                                activity.requestFocusOnContent()
                            }
                            return true
                        }
                    }
                    // When FocusScroller.isHeld accepts the event it is consumed with no movement.
                    // Otherwise focus moves one row down through moveBy(1, v).
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (FocusScroller.isHeld(event)) return true
                        scroller.moveBy(1, v)
                        true
                    }
                    // Mirror of the DOWN branch, with a step of -1.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (FocusScroller.isHeld(event)) return true
                        scroller.moveBy(-1, v)
                        true
                    }
                    // Requires v's direct parent to be a RecyclerView with an adapter; otherwise
                    // the key is left to default handling.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val container = v!!.parent
                        val recyclerView = container as? RecyclerView ?: return false
                        val rvAdapter = recyclerView.adapter ?: return false
                        val pos = scroller.getBindingAdapterPosition()
                        // Consumed only at the last item, so focus cannot run off the row's end.
                        // Example: with 10 items, position 9 gives 9 >= 9, so the key is consumed;
                        // position 4 gives false, and default focus search moves right.
                        pos != RecyclerView.NO_POSITION &&
                            pos >= rvAdapter.getItemCount() - 1
                    }
                    else -> false
                }
            }
            // Key handling for the fields of EditEpgSourceDialogFragment.
            24 -> {
                val dialog = target as EditEpgSourceDialogFragment
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_B
                ) {
                    // The Back-type key-down is swallowed so that default Back handling never
                    // starts from this press; the matching key-up then calls
                    // onFieldFocusChanged(v, true). Any other action (such as ACTION_MULTIPLE)
                    // falls through to false.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> return true
                        KeyEvent.ACTION_UP -> {
                            dialog.onFieldFocusChanged(v, true)
                            return true
                        }
                    }
                } else if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
                ) {
                    // Any confirm key on key-down (center, Enter, numpad Enter, Search) hands v to
                    // requestFieldFocus and is consumed.
                    dialog.requestFieldFocus(v)
                    return true
                }
                return false
            }
            18 -> {
                // Only center and Enter on key-down trigger performClick on the target ViewGroup,
                // which runs its click listener as if it had been tapped.
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    (target as ViewGroup).performClick()
                    return true
                }
                return false
            }
            // A horizontal section in the global search results. It records the focused item per
            // section, blocks sideways moves at the row ends, and routes vertical moves between
            // sections or up to the filter buttons.
            10 -> {
                val holder = target as GlobalSearchSectionViewHolder
                if (event.action != KeyEvent.ACTION_DOWN) return false

                // Resolves the focused item in this section's list, trying in order the holder's
                // stored focusedPosition, the first visible item from the layout manager, and
                // finally 0.
                var focusedPosition = holder.focusedPosition
                if (focusedPosition == RecyclerView.NO_POSITION) {
                    focusedPosition = holder.focusedPosition
                    if (focusedPosition == RecyclerView.NO_POSITION) {
                        focusedPosition = holder.layoutManager.findFirstVisibleItemPosition()
                        if (focusedPosition == RecyclerView.NO_POSITION) {
                            focusedPosition = 0
                        }
                    }
                }
                if (focusedPosition == RecyclerView.NO_POSITION) {
                    return true
                }

                val section = holder.entry
                val callback = holder.parentAdapter
                // The position is stored in the parent adapter's scrollPositions map under the
                // section's type. When the holder has no entry, nothing is stored.
                section?.let {
                    callback.scrollPositions[it.type] = focusedPosition
                }

                // && binds tighter than ||, so this reads as "LEFT at the first item, or RIGHT at
                // the last item". Example: with 5 items, RIGHT at position 4 matches (4 == 5 - 1)
                // and is swallowed, so focus stays inside the row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusedPosition == 0 ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                    focusedPosition == holder.itemsAdapter.items.size - 1
                ) {
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // If no parent RecyclerView is found, the vertical key is still consumed and
                    // focus does not move.
                    val parentRecyclerView = holder.findParentRecyclerView() ?: return true
                    val delta = if (keyCode == KeyEvent.KEYCODE_DPAD_UP) -1 else 1
                    // When the holder is unbound (NO_POSITION), the section's index is looked up
                    // by its type through indexOfSection. With no entry either, NO_POSITION is
                    // passed on to moveFocus.
                    var sectionIndex = holder.bindingAdapterPosition
                    if (sectionIndex == RecyclerView.NO_POSITION) {
                        section?.let {
                            sectionIndex = callback.indexOfSection(it.type)
                        }
                    }
                    // DOWN (delta 1) is always consumed, whether or not moveFocus moved anything.
                    // Only an UP that moveFocus reports as unhandled continues to the activity's
                    // filter buttons.
                    if (callback.moveFocus(parentRecyclerView, sectionIndex, focusedPosition, delta) ||
                        delta >= 0
                    ) {
                        return true
                    }
                    // Focus goes to the first of these that exists: the active mode button, the
                    // default filter button, then the view with id filterAll. The key is consumed
                    // even if none of them is found.
                    val activity = callback.activity as GlobalSearchActivity
                    val activeButton = activity.activeModeButton
                    if (activeButton != null) {
                        activeButton.requestFocus()
                        return true
                    }
                    val defaultButton = activity.defaultFilterButton
                    if (defaultButton != null) {
                        defaultButton.requestFocus()
                        return true
                    }
                    activity.findViewById<View>(R.id.filterAll)?.requestFocus()
                    return true
                }
                return false
            }
            // DOWN jumps straight to the next button, but only while that button is VISIBLE;
            // otherwise default handling applies.
            22 -> {
                val activity = target as PremiumTrialPresentationActivity
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                    activity.nextButton.visibility == View.VISIBLE
                ) {
                    activity.nextButton.requestFocus()
                    return true
                }
                return false
            }
            // UP on the loading screen depends on the ViewPager page. Page 0 with a QR fragment
            // only logs and returns false. Page 1 aims focus at the IdFragment password field.
            // Page 2 aims it at the direct-URL field.
            16 -> {
                val activity = target as M3ULoadingActivity
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val currentIndex = activity.viewPager.currentItem
                    val qrConnectionFragment = activity.qrFragment
                    // When page 0 has no QR fragment, control enters the else branch, but neither
                    // the page 1 nor the page 2 check can match, so the result is false.
                    if (currentIndex == 0 && qrConnectionFragment != null) {
                        Log.d("FadeMove", "Focus sur QRConnectionFragment - pas de champ de saisie")
                    } else {
                        val handler = activity.handler
                        val idFragment = activity.idFragment
                        if (currentIndex == 1 && idFragment != null) {
                            Log.d("FadeMove", "Tentative de focus sur IdFragment (dernier champ)")
                            Log.d("IdFragment", "requestFocusForUpNavigation called (targeting editTextPassword)")
                            // The focus request is posted to the password field's message queue,
                            // so it runs after the current key dispatch finishes. It is posted
                            // only when the field exists and the fragment is resumed; otherwise a
                            // warning is logged.
                            if (idFragment.editTextPassword != null && idFragment.isResumed) {
                                idFragment.editTextPassword.post(FocusRequestRunnable(idFragment, 1))
                            } else {
                                Log.w(
                                    "IdFragment",
                                    "Could not request focus for Password (UP nav) - EditText null or fragment not resumed. EditText: " +
                                        (idFragment.editTextPassword != null) +
                                        ", Resumed: " + idFragment.isResumed
                                )
                            }
                            // In both focus paths, an M3ULoadingTask is scheduled 100 ms later on
                            // the activity's handler, with argument 0 here and 1 on page 2. The
                            // key is consumed whether or not the focus post happened.
                            handler.postDelayed(M3ULoadingTask(activity, 0), 100L)
                            return true
                        }
                        val directUrlFragment = activity.directUrlFragment
                        if (currentIndex == 2 && directUrlFragment != null) {
                            Log.d("FadeMove", "Tentative de focus sur DirectUrlFragment (dernier champ)")
                            Log.d(
                                "DirectUrlFragment",
                                "requestFocusForUpNavigation called (targeting editTextDirectUrl)"
                            )
                            // Pages other than 1 and 2, or a missing fragment for the current
                            // page, fall through to false.
                            directUrlFragment.requestUrlFocus()
                            handler.postDelayed(M3ULoadingTask(activity, 1), 100L)
                            return true
                        }
                    }
                }
                return false
            }
            2 -> {
                val activity = target as AddEditProfileActivity
                when (event.action) {
                    // Only key-down is considered. A Back or Enter that does not return inside the
                    // branch falls out to the final false.
                    KeyEvent.ACTION_DOWN -> when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER -> {
                            // With a null view the center key is still consumed, and nothing is
                            // scheduled.
                            if (v == null) return true
                            v.requestFocus()
                            // Focus is taken first, and then ActorCreditsLoader(activity, v, 28)
                            // runs 50 ms later on the view's queue, after the focus change has
                            // been processed.
                            v.postDelayed(ActorCreditsLoader(activity, v, 28), 50L)
                            return true
                        }
                        // Back only closes the soft keyboard while keyboardVisible is true;
                        // otherwise it returns false so the activity's normal Back behaviour
                        // applies.
                        KeyEvent.KEYCODE_BACK ->
                            if (activity.keyboardVisible) {
                                activity.closeSoftInput(v, false)
                                return true
                            }
                        // Enter hides the keyboard but is not consumed, so the view's own Enter
                        // handling still runs.
                        KeyEvent.KEYCODE_ENTER -> activity.hideKeyboard()
                    }
                }
                return false
            }
            3 -> {
                val activity = target as ListHost
                // Back on key-down is handed to handleBack and consumed. The matching key-up is
                // not consumed.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.handleBack()
                    return true
                }
                return false
            }
            0 -> {
                val activity = target as ActorDetailsActivity
                // DOWN into the credits grid. If a child already has focus, the grid's own key
                // handler decides. If a pending focus position is waiting (not -1), focus is
                // retried. Otherwise the first visible cell is focused.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val gridRecyclerView = activity.creditsList
                    if (gridRecyclerView != null && gridRecyclerView.adapter != null) {
                        val focusedChild = gridRecyclerView.focusedChild
                        if (focusedChild != null) {
                            return activity.handleGridKey(focusedChild, keyCode, event)
                        }
                        if (activity.pendingFocusPosition != -1) {
                            activity.retryFocus()
                            return true
                        }
                        val layoutManager = gridRecyclerView.layoutManager
                        // Only a GridLayoutManager can supply the first visible cell. With another
                        // layout manager, or with no visible item (-1), the key falls through to
                        // false.
                        if (layoutManager is GridLayoutManager) {
                            val firstVisible = layoutManager.findFirstVisibleItemPosition()
                            if (firstVisible != -1) {
                                activity.focusGridPosition(layoutManager, firstVisible)
                                return true
                            }
                        }
                    }
                }
                return false
            }
            1 -> {
                val holder = target as ChildAttachListener
                // Every key and action is forwarded to the grid handler of the activity held by
                // the ChildAttachListener, and that handler's result decides consumption.
                return (holder.target as ActorDetailsActivity).handleGridKey(v, keyCode, event)
            }
            // Channel reordering in ChannelVisibilityListFragment. selectedPosition -1 means no
            // channel is picked up. RIGHT picks one up, UP and DOWN move it, and center/Enter
            // saves, while Back and LEFT cancel.
            4 -> {
                val holder = target as ChannelViewHolder
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val fragment = holder.adapter.clickHandler as ChannelVisibilityListFragment? ?: return false
                    val pos = holder.bindingAdapterPosition
                    // Rows that are unbound (NO_POSITION is negative) or beyond the channel list
                    // leave the key unhandled.
                    if (pos < 0 || pos >= fragment.channels.size) return false

                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (pos >= 0 && pos < fragment.channels.size) {
                                // Without premium access, reordering is not entered: help is shown
                                // instead and the key is consumed.
                                if (!fragment.ensurePremium()) {
                                    fragment.showPremiumHelp()
                                    return true
                                }
                                // Pressing RIGHT again on the row that is already picked up is
                                // consumed with no change.
                                if (fragment.selectedPosition == pos) {
                                    return true
                                }
                                fragment.selectedPosition = pos
                                val channels = fragment.channels
                                // Takes a snapshot of the list before any move, made of newly
                                // constructed ChannelEntry objects. The snapshot therefore shares
                                // no entry instances with channels.
                                val savedList = ArrayList<ChannelEntry>(channels.size)
                                for (entry in channels) {
                                    savedList.add(
                                        ChannelEntry(
                                            entry.channelId, entry.uid, entry.isHidden,
                                            entry.name, entry.logo, entry.primaryRank,
                                            entry.secondaryRank, entry.hasTvgName, entry.originalChannelId
                                        )
                                    )
                                }
                                fragment.savedChannels = savedList
                                fragment.adapter.setSelection(pos)

                                // The optional parent management fragment switches its help text
                                // to the reorder hint and marks its help container as activated.
                                val overlayFrag = fragment.managementFragment
                                overlayFrag?.let {
                                    it.setHelpText(R.string.help_channel_visibility_reorder)
                                    it.helpContainer?.isActivated = true
                                }
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // Without a picked-up channel, confirm keys are left to default
                            // handling, such as a normal click.
                            if (fragment.selectedPosition == -1) return false
                            val channels = fragment.channels
                            // An empty list is resolved with cancelChanges(false) instead of a
                            // save.
                            if (channels.isEmpty()) {
                                fragment.cancelChanges(false)
                            } else {
                                val visibilityTask = ChannelVisibilityTask2(fragment, 7)
                                if (!channels.isEmpty()) {
                                    // The save runs on the fragment's executor.
                                    // ChannelOrderSaveTask receives the
                                    // ChannelVisibilityTask2(fragment, 7) built just above as its
                                    // follow-up task.
                                    fragment.executor.execute(
                                        ChannelOrderSaveTask(fragment, true, visibilityTask, 0)
                                    )
                                    return true
                                }
                                visibilityTask.run()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            // Back cancels only while a channel is picked up; otherwise Back keeps
                            // its default meaning.
                            if (fragment.selectedPosition != -1) {
                                fragment.cancelChanges(true)
                                return true
                            }
                            return false
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // A row moves only when it is the picked-up one and is not already
                            // first. Example: with row 3 picked up, UP calls moveChannel(3, 2). At
                            // row 0 the key returns false and default focus search runs.
                            if (fragment.selectedPosition != -1 &&
                                fragment.selectedPosition == pos &&
                                pos > 0
                            ) {
                                fragment.moveChannel(pos, pos - 1)
                                return true
                            }
                            return false
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Same as UP with the bound at the list end. Example: with 10
                            // channels, row 9 cannot move down (9 < 9 is false).
                            if (fragment.selectedPosition != -1 &&
                                fragment.selectedPosition == pos &&
                                pos < fragment.channels.size - 1
                            ) {
                                fragment.moveChannel(pos, pos + 1)
                                return true
                            }
                            return false
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // LEFT first acts as cancel. With nothing picked up, it moves focus
                            // out to the management fragment's tab list and restores the default
                            // help text.
                            if (fragment.selectedPosition != -1) {
                                fragment.cancelChanges(true)
                                return true
                            }
                            val overlayFrag = fragment.managementFragment
                            if (overlayFrag != null) {
                                overlayFrag.tabsRecycler?.requestFocus()
                                overlayFrag.setHelpText(R.string.help_channel_visibility_default)
                                return true
                            }
                            return false
                        }
                        else -> return false
                    }
                }
                return false
            }
            5 -> {
                val fragment = target as ChannelVisibilityManagementFragment
                // DOWN from the management screen gives focus to the list fragment in
                // channelListContainer through restoreFocus. If that container holds any other
                // fragment or none, the key is left alone.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val listFragment =
                        fragment.childFragmentManager.findFragmentById(R.id.channelListContainer)
                    if (listFragment is ChannelVisibilityListFragment) {
                        listFragment.restoreFocus()
                        return true
                    }
                }
                return false
            }
            6 -> {
                val activity = target as EditPlaylistActivity
                // Only key-down is handled. Enter and Back act only while the text input has focus
                // (inputFocused), and they hide the keyboard.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (activity.inputFocused) {
                            activity.hideKeyboard(v)
                            return true
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && activity.inputFocused) {
                        activity.hideKeyboard(v)
                        return true
                    }
                    return false
                }
                // A null view still consumes the center key, and nothing is scheduled.
                if (v == null) return true
                v.requestFocus()
                // After focusing v, UiTaskRunnable(activity, v, 6) runs 50 ms later on the view's
                // queue.
                v.postDelayed(UiTaskRunnable(activity, v, 6), 50L)
                return true
            }
            11 -> {
                val adapter = target as CategoryAdapter
                // Outside a FilmsActivity, every key is left unhandled.
                val activity = adapter.context as? FilmsActivity ?: return false
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                ) {
                    // Vertical moves are left to the activity, and its boolean result decides
                    // whether the key is consumed.
                    return activity.moveFocusVertically(keyCode)
                }
                return false
            }
            20 -> {
                val holder = target as HistoryViewHolder
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // The view's parent must be a RecyclerView and the adapter's context a
                    // FilmsActivity. Otherwise, or for any non-vertical key, the key is not
                    // consumed.
                    val parent = v!!.parent
                    val parentRecyclerView = parent as? RecyclerView
                    val context = holder.adapter.context
                    val activity = context as? FilmsActivity
                    if (parentRecyclerView != null && activity != null &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    ) {
                        return activity.moveFocusFromParent(parentRecyclerView, keyCode)
                    }
                }
                return false
            }
            // Group list handling for GroupListFragment, with a normal mode and a reorder mode. In
            // reorder mode, movedPosition is the row being carried, and Back and LEFT end
            // reordering through finishReorder(true).
            12 -> {
                val holder = target as GroupViewHolder2
                val adapter = holder.adapter
                if (event.action != KeyEvent.ACTION_DOWN) return false
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return false
                val fragment = adapter.fragment as GroupListFragment

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (fragment.isReordering) {
                        fragment.finishReorder(true)
                        return true
                    }
                    return false
                }
                // Everything other than the confirm keys is handled here. Any case that does not
                // return falls out to the false at the end, so default focus search moves normally
                // through middle rows.
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            val isReordering = fragment.isReordering
                            // In reorder mode, only the carried row moves. Example: with row 2
                            // carried, UP calls moveGroup(fragment, 2, 1). At row 0 the key is
                            // swallowed so focus stays on the list.
                            if (isReordering && fragment.movedPosition == pos && pos > 0) {
                                GroupListFragment.moveGroup(fragment, pos, pos - 1)
                                return true
                            }
                            if (isReordering && pos == 0) {
                                return true
                            }
                            // From the top row in normal mode, focus tries the reset-order button
                            // (visible and enabled), then the alphabetical-sort button (enabled),
                            // each only if requestFocus succeeds.
                            if (!isReordering && pos == 0) {
                                val resetOrderButton = fragment.resetOrderButton
                                if (resetOrderButton != null && resetOrderButton.visibility == View.VISIBLE &&
                                    resetOrderButton.isEnabled && resetOrderButton.requestFocus()
                                ) {
                                    return true
                                }
                                val alphabeticalSortButton = fragment.alphabeticalSortButton
                                if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled &&
                                    alphabeticalSortButton.requestFocus()
                                ) {
                                    return true
                                }
                                // As a last resort, focus goes to the tab view of the selected tab
                                // in a parent GroupManagementFragment, and that fragment's help
                                // text is reset. UP from the top row is consumed even if no target
                                // took focus.
                                val parentFragment = fragment.parentFragment
                                if (parentFragment is GroupManagementFragment) {
                                    val tabsRecyclerView = parentFragment.tabsRecycler
                                    if (tabsRecyclerView != null && parentFragment.selectedTab != null) {
                                        val tabView = tabsRecyclerView.layoutManager!!
                                            .findViewByPosition(parentFragment.selectedTab)
                                        tabView?.requestFocus()
                                    }
                                    parentFragment.updateHelpText(false)
                                }
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            val isReordering = fragment.isReordering
                            val groups = fragment.groups
                            // Mirror of UP. On the last row DOWN is always swallowed, whether
                            // reordering or not, so focus cannot leave the bottom of the list.
                            if (isReordering && fragment.movedPosition == pos &&
                                pos < groups.size - 1
                            ) {
                                GroupListFragment.moveGroup(fragment, pos, pos + 1)
                                return true
                            }
                            if (fragment.isReordering && pos == groups.size - 1) {
                                return true
                            }
                            if (!fragment.isReordering && pos == groups.size - 1) {
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // LEFT ends reordering first. Otherwise, only from row 0 does it jump
                            // to the parent's selected tab; on other rows it is not consumed.
                            if (fragment.isReordering) {
                                fragment.finishReorder(true)
                                return true
                            }
                            if (pos == 0) {
                                val parentFragment = fragment.parentFragment
                                if (parentFragment is GroupManagementFragment) {
                                    val tabsRecyclerView = parentFragment.tabsRecycler
                                    if (tabsRecyclerView != null && parentFragment.selectedTab != null) {
                                        val tabView = tabsRecyclerView.layoutManager!!
                                            .findViewByPosition(parentFragment.selectedTab)
                                        tabView?.requestFocus()
                                    }
                                    parentFragment.updateHelpText(false)
                                }
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // RIGHT opens the group like a click, but only outside reorder mode.
                            if (!fragment.isReordering) {
                                fragment.onItemClick(pos)
                                return true
                            }
                        }
                    }
                    return false
                }

                // ENTER / DPAD_CENTER
                if ((event.flags and KeyEvent.FLAG_LONG_PRESS) != 0) {
                    // The long-press flag is set on an auto-repeated key-down once the long-press
                    // timeout passes, so holding a confirm key opens the long-click action.
                    GroupListFragment.onItemLongClick(fragment, pos)
                    return true
                }
                // Only the first key-down acts: it ends reorder mode with finishReorder(false) or
                // opens the group. Further repeats without the long-press flag are consumed with
                // no action.
                if (event.repeatCount == 0) {
                    if (fragment.isReordering) {
                        fragment.finishReorder(false)
                        return true
                    }
                    fragment.onItemClick(pos)
                }
                return true
            }
            // Menu-section preferences in StaticMenuPreferencesFragment. movingIndex -1 means no
            // section is being moved.
            19 -> {
                val holder = target as SectionViewHolder
                if (event.action != KeyEvent.ACTION_DOWN) return false
                val adapter = holder.adapter
                val fragment = adapter.clickHandler as StaticMenuPreferencesFragment? ?: return false
                val pos = holder.bindingAdapterPosition
                if (pos < 0 || pos >= fragment.items.size) return false

                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        // Confirm keys start a move on this row in every case.
                        fragment.beginMove(pos)
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // RIGHT toggles visibility only when no move is in progress, passing the
                        // item's current hidden flag as the checked value. Example: a hidden item
                        // calls setItemChecked(pos, true).
                        if (fragment.movingIndex == -1) {
                            val menuItem = fragment.items[pos]
                            fragment.setItemChecked(pos, menuItem.hidden)
                            return true
                        }
                        return false
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Vertical keys go to moveSection with a step of -1 or +1. Its return
                        // value decides whether focus search still runs.
                        return fragment.moveSection(pos, -1)
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        return fragment.moveSection(pos, 1)
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK -> {
                        // LEFT and Back end a move in progress through finishMove(true). Without a
                        // move, both keep their default behaviour.
                        if (fragment.movingIndex == -1) return false
                        fragment.finishMove(true)
                        return true
                    }
                    else -> return false
                }
            }
            // Favorite-channel ordering in FavoriteChannelsFragment. selectedIndex marks the row
            // being moved (-1 or NO_POSITION for none), and selectionEnabled records that at least
            // one move happened.
            9 -> {
                val holder = target as GroupViewHolder
                if (event.action != KeyEvent.ACTION_DOWN) return false
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return false

                val adapter = holder.adapter
                val fragment = adapter.fragment as FavoriteChannelsFragment

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val currentPos = fragment.selectedIndex
                        // Only the selected row moves, one step per press. Example: with row 2
                        // selected, UP calls moveItem(adapter, 2, 1). Any move sets
                        // selectionEnabled.
                        if (currentPos == pos && pos > 0) {
                            MultiViewAdapter.moveItem(adapter, pos, pos - 1)
                            fragment.selectionEnabled = true
                            return true
                        }
                        // At the top with a selection active the key is swallowed. Without a
                        // selection it returns false so normal focus search runs.
                        return currentPos != -1 && pos == 0
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val currentPos = fragment.selectedIndex
                        val channels = fragment.channels
                        if (currentPos == pos && pos < channels.size - 1) {
                            MultiViewAdapter.moveItem(adapter, pos, pos + 1)
                            fragment.selectionEnabled = true
                            return true
                        }
                        // Same rule at the bottom: with 8 channels, DOWN on row 7 is swallowed
                        // while anything is selected.
                        return fragment.selectedIndex != -1 && pos == channels.size - 1
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // Sideways keys are blocked while a row is selected, which keeps focus on
                        // the row being moved.
                        return fragment.selectedIndex != -1
                    }
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        MultiViewAdapter.toggleSelection(adapter, pos)
                        return true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        if (fragment.selectedIndex != -1) {
                            // startPreload runs only if a move actually happened
                            // (selectionEnabled). Back then clears the selection, redraws the
                            // previously selected row and resets the parent group fragment's help
                            // text.
                            if (fragment.selectionEnabled) {
                                adapter.startPreload()
                            }
                            val currentPos = fragment.selectedIndex
                            fragment.selectedIndex = RecyclerView.NO_POSITION
                            fragment.selectionEnabled = false
                            if (currentPos != -1) {
                                adapter.notifyItemChanged(currentPos)
                            }
                            fragment.parentGroupFragment?.updateHelpText(false)
                            return true
                        }
                        return false
                    }
                    else -> return false
                }
            }
            15 -> {
                val activity = target as IdFragment
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                ) {
                    // RIGHT switches the password field between masked and plain text by adding or
                    // removing PasswordTransformationMethod.
                    if (activity.editTextPassword.transformationMethod is PasswordTransformationMethod) {
                        activity.editTextPassword.transformationMethod = null
                    } else {
                        activity.editTextPassword.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    // After the swap, the cursor is placed back at the end of the text.
                    activity.editTextPassword.setSelection(activity.editTextPassword.length())
                    return true
                }
                return false
            }
            17 -> {
                val fragment = target as MyWaveFragment
                val loadingContainer = fragment.loadingContainer
                // While the loading overlay is visible, every key except Back is swallowed on any
                // action, which blocks navigation. When the overlay is hidden, nothing is
                // consumed.
                if (loadingContainer != null && loadingContainer.visibility == View.VISIBLE) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return true
                    }
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        // Back key-down tries cancelPendingLoad(true). Its result is both returned
                        // and stored in focusSaved, so the key-up can be paired with it.
                        val cancelled = fragment.cancelPendingLoad(true)
                        fragment.focusSaved = cancelled
                        return cancelled
                    } else if (event.action == KeyEvent.ACTION_UP && fragment.focusSaved) {
                        fragment.focusSaved = false
                        return true
                    }
                    // Any other Back action, such as a key-up after a key-down that did not
                    // cancel, is consumed only while trailerLoad is set.
                    if (fragment.trailerLoad != null) {
                        return true
                    }
                }
                return false
            }
            23 -> {
                val activity = target as SubscriptionActivity
                if (event == null || event.action != KeyEvent.ACTION_DOWN) return false
                // Center opens the redeem-code input. Enter calls redeemFireCode only when
                // isCodeInputActive is false. Back hides the input while it is active or its field
                // has focus.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!activity.isCodeInputActive) {
                            activity.redeemFireCode()
                            return true
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BACK &&
                        (activity.isCodeInputActive || activity.editTextFireCode.hasFocus())
                    ) {
                        activity.hideRedeemInput()
                        return true
                    }
                    return false
                }
                activity.showRedeemInput()
                return true
            }
            13 -> {
                val fragment = target as GroupManagementFragment
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ) {
                    val groupListFragment = fragment.groupListFragment
                    if (groupListFragment != null && groupListFragment.view != null) {
                        val recyclerView =
                            groupListFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
                        if (recyclerView != null && recyclerView.childCount > 0) {
                            recyclerView.getChildAt(0).requestFocus()
                            return true
                        }
                        // With no attached children, the RecyclerView itself takes focus. If the
                        // list fragment or its view is missing, the key is not consumed.
                        if (recyclerView != null) {
                            recyclerView.requestFocus()
                            return true
                        }
                    }
                }
                return false
            }
            7 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                if (keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_ESCAPE ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_B
                ) {
                    // Back, Escape and B key-down is swallowed, and the key-up calls
                    // onRowReleased(v, true). Other actions fall through to the confirm-key check
                    // below.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> return true
                        KeyEvent.ACTION_UP -> {
                            fragment.onRowReleased(v, true)
                            return true
                        }
                    }
                }
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                        keyCode == KeyEvent.KEYCODE_SEARCH)
                ) {
                    // Focus is moved to the row before onRowActivated is called for it.
                    v!!.requestFocus()
                    fragment.onRowActivated(v)
                    return true
                }
                return false
            }
            21 -> {
                val activity = target as CustomGroupManagementActivity
                // Keys that isSearchKeyCode accepts are delegated with any action to onSearchKey,
                // which decides whether they are consumed. This check runs before the confirm-key
                // check, so a key accepted by both is never handled there.
                if (CustomGroupManagementActivity.isSearchKeyCode(keyCode)) {
                    return activity.onSearchKey(v!!, event)
                }
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                        keyCode == KeyEvent.KEYCODE_SEARCH)
                ) {
                    // Confirm keys on key-down hand v to requestFocusOn and are consumed.
                    activity.requestFocusOn(v!!)
                    return true
                }
                return false
            }
            8 -> {
                val fragment = target as EpgChannelAssignmentListFragment
                if (keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_ESCAPE ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_B
                ) {
                    // Same pairing as in the assignment editor: the key-down is swallowed, and the
                    // key-up calls focusSearchField(v, true).
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> return true
                        KeyEvent.ACTION_UP -> {
                            fragment.focusSearchField(v, true)
                            return true
                        }
                    }
                }
                if (event.action == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                        keyCode == KeyEvent.KEYCODE_SEARCH)
                ) {
                    // After v takes focus, it is handed to focusViewDebounced.
                    v!!.requestFocus()
                    fragment.focusViewDebounced(v)
                    return true
                }
                return false
            }
            14 -> {
                val fragment = target as GroupVisibilityFragment
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ) {
                    // DOWN first offers focus to the list's header buttons. Only when
                    // focusHeaderButtons returns false does the list's recyclerView take focus,
                    // and the list state is then set to 6 for an empty item list or 5 otherwise.
                    val visibilityListFragment = fragment.visibilityListFragment
                    if (visibilityListFragment != null &&
                        !visibilityListFragment.focusHeaderButtons()
                    ) {
                        val listFragment = fragment.visibilityListFragment
                        listFragment.recyclerView?.let {
                            it.requestFocus()
                            listFragment.setFragmentState(
                                if (listFragment.items.isEmpty()) 6 else 5
                            )
                        }
                    }
                    // DOWN is consumed even when there is no list fragment or recyclerView to move
                    // to.
                    return true
                }
                return false
            }
            else -> {
                // Every kind without its own branch, including unknown values, ends up here, so
                // such a handler's target must be an IdConnectionFragment.
                val fragment = target as IdConnectionFragment
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                ) {
                    // Same masked/plain toggle as kind 15, applied to passwordEditText and
                    // triggered by RIGHT on key-down.
                    if (
                        fragment.passwordEditText.transformationMethod
                            is PasswordTransformationMethod
                    ) {
                        fragment.passwordEditText.transformationMethod = null
                    } else {
                        fragment.passwordEditText.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    // After the toggle, the cursor is moved to the end of the password text.
                    fragment.passwordEditText.setSelection(fragment.passwordEditText.length())
                    return true
                }
                return false
            }
        }
    }
}
