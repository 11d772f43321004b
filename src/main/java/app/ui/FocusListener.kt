/*
 * One listener handles focus changes for many screens and holders. The kind given at construction
 * picks a branch, and that branch casts target to the type it expects, so a mismatched target/kind
 * pair throws ClassCastException on the first focus event. Most branches mirror hasFocus into
 * isSelected on text views, scale a view up on focus and back to 1.0 on loss, or hide the keyboard
 * when a field loses focus. The EPG assignment branch works with DelayedCursorTask through the
 * fragment's pendingFocusRunnable field. The fallback branch adds a scheme to a typed URL.
 */
package app.ui

import android.view.View
import android.widget.EditText
import com.apollogroup.tvplayer.R
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.DirectUrlFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import app.history.KeywordViewHolder
import app.playlist.ui.AvatarChoiceViewHolder
import app.ui.holders.PosterHolder
import app.ui.holders.ChannelHolder
import app.ui.holders.ProgramHolder
import app.ui.animation.ButtonAnimator
import app.ui.animation.CardAnimator
import app.ui.animation.TileAnimator

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "IMPLICIT_NOTHING_AS_TYPE_PARAMETER", "DEPRECATION_ERROR", "FUN_INTERFACE_CONSTRUCTOR_WITH_INVISIBLE_ABSTRACT_MEMBER_FROM_SUPER", "INVISIBLE_MEMBER", "INVISIBLE_ABSTRACT_MEMBER_FROM_SUPER")
class FocusListener(val target: Any, val kind: Int): View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            // On focus loss the keyboard is closed for this view; gaining focus does nothing.
            0 -> {
                val activity = target as AddEditProfileActivity
                if (!hasFocus) {
                    activity.closeSoftInput(view, false)
                }
            }
            // The card grows to 1.06 over 150 ms and shrinks back on loss. Setting isSelected on
            // both text views is what lets a TextView with marquee ellipsizing scroll.
            1 -> {
                if (hasFocus) {
                    view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                }
                val holder = target as HighlightCardHolder
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }
            2 -> {
                // The popup is dismissed as soon as focus leaves the row, and nothing reopens it
                // here.
                val adapter = target as ChannelHistoryAdapter
                if (!hasFocus) {
                    adapter.dismissPopup()
                }
            }
            3 -> {
                (target as ChannelViewHolder).label.isSelected = hasFocus
            }
            4 -> {
                val fragment = target as DirectUrlFragment
                fragment.getString(R.string.text_unknown_id)
                try {
                    view.resources.getResourceEntryName(view.id)
                } catch (e: Exception) {
                }
            }
            5 -> {
                val activity = target as EditPlaylistActivity
                if (!hasFocus) {
                    activity.hideKeyboard(view)
                }
            }
            6 -> {
                // The pending cursor task is kept on the fragment so that the next focus event, on
                // any field, can cancel it. Without that field, a delayed task from an earlier
                // blur could run after a newer focus gain.
                val fragment = target as EpgChannelAssignmentListFragment
                // Gérer le focus sur les champs de texte pour positionner le curseur
                if (hasFocus) {
                    // Annuler toute tâche de positionnement du curseur en attente
                    if (fragment.pendingFocusRunnable != null) {
                        view.removeCallbacks(fragment.pendingFocusRunnable)
                        fragment.pendingFocusRunnable = null
                    }
                    // Quand on prend le focus, rendre le curseur visible immédiatement et le positionner à la fin
                    val editText = view as EditText
                    editText.isCursorVisible = true
                    if (editText.text != null) {
                        // The caret moves to the end of the text, so with "abc" the selection
                        // becomes 3.
                        editText.setSelection(editText.text.length)
                    }
                    // Désactiver immédiatement après l'avoir rendu visible
                    editText.isCursorVisible = false
                } else {
                    if (fragment.pendingFocusRunnable != null) {
                        view.removeCallbacks(fragment.pendingFocusRunnable)
                    }
                    // Each blur replaces any pending task with a fresh DelayedCursorTask (kind 2)
                    // that runs 120 ms later. Only the newest one stays referenced.
                    fragment.pendingFocusRunnable = DelayedCursorTask(fragment, view, 2)
                    view.postDelayed(fragment.pendingFocusRunnable, 120L)
                }
            }
            7 -> {
                val holder = target as GroupViewHolder
                holder.nameView.isSelected = hasFocus
            }
            8 -> {
                val holder = target as ChannelViewHolder2
                if (hasFocus) {
                    view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                }
                holder.nameView.isSelected = hasFocus
                holder.titleView.isSelected = hasFocus
            }
            9 -> {
                val holder = target as GroupViewHolder2
                holder.tvGroupName.isSelected = hasFocus
            }
            10 -> {
                // While selectionLocked is set, the view keeps its selected state whatever focus
                // does.
                if (!(target as ItemState).selectionLocked) {
                    view.isSelected = hasFocus
                }
            }
            11 -> {
                val viewHolder = target as ProgramGuideChannelViewHolder
                viewHolder.hovered = hasFocus
                // The name is selected only when the holder is not selected and it either has
                // focus or is marked focused. For example, selected=false, hasFocus=false,
                // focused=true gives z=false, so the name stays selected.
                val z = viewHolder.selected || (!hasFocus && !viewHolder.focused)
                viewHolder.channelName.isSelected = !z
                // This runs after hovered and the name state are updated, so the background sees
                // the new values.
                viewHolder.updateBackground()
            }
            12 -> {
                val activity = target as SettingsActivity
                if (hasFocus) {
                    // Gaining focus moves the menu selection to the current item; losing focus
                    // leaves it as it is.
                    activity.selectCurrentMenuItem()
                }
            }
            13 -> {
                val holder = target as SectionViewHolder
                holder.nameText.isSelected = hasFocus
            }
            14 -> {
                val holder = target as KeywordViewHolder
                // The keyword grows to 1.1 over 200 ms. Its elevation goes from 4 to 8 and its
                // text turns to the accent color, and all three revert on loss.
                val f = if (hasFocus) 1.1f else 1.0f
                view.animate().scaleX(f).scaleY(f).setDuration(200).start()
                val adapter = holder.adapter
                val text = holder.keywordText
                if (hasFocus) {
                    view.elevation = 8f
                    // The colors come from the adapter's activity resources, so the holder's
                    // adapter must still hold its activity.
                    text.setTextColor(adapter.activity.resources.getColor(R.color.colorAccent))
                } else {
                    view.elevation = 4f
                    text.setTextColor(adapter.activity.resources.getColor(R.color.text_primary))
                }
            }
            15 -> {
                val activity = target as SubscriptionActivity
                if (hasFocus) {
                    // Only focus gain has an effect here, and it hides the cursor of
                    // editTextFireCode.
                    activity.editTextFireCode.isCursorVisible = false
                } else {
                    SubscriptionActivity.DEFAULT_FLAG
                }
            }
            16 -> {
                (target as AvatarChoiceViewHolder).avatarView.setSelected(hasFocus)
            }
            17 -> {
                val holder = target as PosterHolder
                if (!hasFocus) {
                    // The focus indicator is visible only while the poster has focus.
                    holder.focusIndicator.visibility = View.GONE
                } else {
                    holder.focusIndicator.visibility = View.VISIBLE
                }
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }
            18 -> {
                val holder = target as ChannelHolder
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }
            19 -> {
                val holder = target as ProgramHolder
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }
            // Kinds 20 and 21 (material end-icon delegates j8.c_2/j8.i_2, library-internal members, no project caller) dropped.
            22 -> {
                // Kinds 22 to 24 scale the animator's own targetView, not the view that reported
                // focus; 22 and 23 use 1.10 over 180 ms, and 24 uses 1.08 over 150 ms.
                val animator = target as ButtonAnimator
                val f = if (hasFocus) 1.10f else 1.0f
                animator.targetView.animate().scaleX(f).scaleY(f).setDuration(180).start()
            }
            23 -> {
                val animator = target as CardAnimator
                val f = if (hasFocus) 1.10f else 1.0f
                animator.targetView.animate().scaleX(f).scaleY(f).setDuration(180).start()
                animator.labelView.isSelected = hasFocus
            }
            24 -> {
                val animator = target as TileAnimator
                val f = if (hasFocus) 1.08f else 1.0f
                animator.targetView.animate().scaleX(f).scaleY(f).setDuration(150).start()
            }
            25 -> {
                val holder = target as app.support2.SectionViewHolder
                holder.titleView.isSelected = hasFocus
            }
            else -> {
                // Any kind with no branch above, including 20 and 21, falls through to this
                // branch, so target must be an IdConnectionFragment.
                val fragment = target as IdConnectionFragment
                if (!hasFocus) {
                    val normalized = androidx.media3.exoplayer.audio.m_2.g(fragment.urlInput)
                    if (normalized.isNotEmpty() && !normalized.startsWith("http://") && !normalized.startsWith("https://")) {
                        fragment.urlInput.setText("http://$normalized")
                    }
                }
            }
        }
    }
}
