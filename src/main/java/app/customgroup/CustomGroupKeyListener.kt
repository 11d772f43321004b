/*
 * Handles key events for the search field and the controls beside it on the custom group screen,
 * with one of two behaviours chosen by which constructor built the listener. Key codes that
 * CustomGroupManagementActivity.isSearchKeyCode accepts are forwarded to activity.onSearchKey, and
 * its result decides whether the event is consumed. Other keys act only on ACTION_DOWN: confirm
 * keys focus the field through activity.requestFocusOn, and in the second mode D-pad up and down
 * move focus to the first usable group button or to the content list.
 */
package app.customgroup

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

// Mode 0 handles a field that may be absent; mode 1 also moves focus to the group buttons or the content list.
class CustomGroupKeyListener private constructor(
            private val mode: Int,
            private val editText: EditText?,
            private val activity: CustomGroupManagementActivity
        ) : View.OnKeyListener {

            /**
             * Mode 0 accepts a null field. Then search keys are not forwarded, and confirm keys
             * are consumed without moving focus.
             */
            constructor(editText: EditText?, activity: CustomGroupManagementActivity) : this(0, editText, activity)

            /**
             * Mode 1 takes a non-null field, which is what allows editText to be force-unwrapped
             * in that mode.
             */
            constructor(activity: CustomGroupManagementActivity, editText: EditText) : this(1, editText, activity)

            /**
             * Returning true consumes the event, so default handling, including focus movement, is
             * skipped. false passes the event on, as happens for every key-up of a key that is not
             * a search key.
             */
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                return when (mode) {
                    0 -> {
                        if (editText != null && CustomGroupManagementActivity.isSearchKeyCode(
                                keyCode
                            )
                        ) {
                            activity.onSearchKey(editText, event)
                        } else if (event.action == KeyEvent.ACTION_DOWN &&
                            (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                                    keyCode == KeyEvent.KEYCODE_ENTER ||
                                    keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                                    keyCode == KeyEvent.KEYCODE_SEARCH)
                        ) {
                            // The field is focused directly and then again through the activity's
                            // focus helper.
                            editText?.let {
                                it.requestFocus()
                                activity.requestFocusOn(it)
                            }
                            true
                        } else {
                            false
                        }
                    }

                    else -> {
                        if (CustomGroupManagementActivity.isSearchKeyCode(keyCode)) {
                            activity.onSearchKey(editText!!, event)
                        } else if (event.action == KeyEvent.ACTION_DOWN) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> {
                                    // Tries rename, delete and palette in that order and focuses
                                    // the first button that is enabled and focusable. The key is
                                    // consumed even when none qualifies, so focus stays where it
                                    // is.
                                    val buttons = listOf(
                                        activity.renameGroupButton,
                                        activity.deleteGroupButton,
                                        activity.editPaletteButton
                                    )
                                    buttons.firstOrNull { it.isEnabled && it.isFocusable }?.requestFocus()
                                    true
                                }

                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                    // D-pad down always moves focus to the content list and
                                    // consumes the key.
                                    activity.contentRecycler.requestFocus()
                                    true
                                }

                                KeyEvent.KEYCODE_DPAD_CENTER,
                                KeyEvent.KEYCODE_ENTER,
                                KeyEvent.KEYCODE_NUMPAD_ENTER,
                                KeyEvent.KEYCODE_SEARCH -> {
                                    // Confirm keys return focus to the field through the
                                    // activity's helper and are consumed.
                                    activity.requestFocusOn(editText!!)
                                    true
                                }

                                else -> false
                            }
                        } else {
                            false
                        }
                    }
                }
            }
        }
