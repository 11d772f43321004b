/*
 * Runs a setup step when a dialog is shown, chosen by mode. Modes 0 and 1 focus the text field,
 * request the soft keyboard and route the positive button to an InputDialogClickListener with the
 * same mode. Mode 2 schedules a list scroll. Fields are untyped; each constructor fills them in
 * its own order, and onShow casts them back.
 */
package app.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.local.t_2
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.GroupListFragment
import app.dialog.AppDialog

/**
 * Show listener shared by several dialogs: modes 0 and 1 focus the input and hook the
 * positive button, mode 2 posts a scroll task for the list.
 */
class DialogShowListener5 private constructor(
    val mode: Int,
    val view: View?,
    val position: Int,
    val target: Any?,
    val extra: Any?
) : DialogInterface.OnShowListener {

    /**
     * Fixes mode 2, storing the recycler view as view, the item list as target and the layout
     * manager as extra.
     */
    constructor(position: Int, layoutManager: LinearLayoutManager, recyclerView: RecyclerView, items: ArrayList<*>) :
        this(2, recyclerView, position, items, layoutManager)

    /**
     * Mode comes from the caller; extra must be a ChannelRow for mode 0 and a String for mode 1.
     */
    constructor(fragment: Fragment, editText: TextInputEditText?, extra: Any?, position: Int, mode: Int) :
        this(mode, editText, position, fragment, extra)

    override fun onShow(dialog: DialogInterface?) {
        val view = view
        val extra = extra
        val fragmentObj = target
        when (mode) {
            0 -> {
                val fragment = fragmentObj as ChannelVisibilityListFragment
                val numberDialog = dialog as AppDialog
                val editText = view as TextInputEditText?
                editText?.let { text ->
                    text.requestFocus()
                    (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                        ?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
                }
                // The positive button's click listener is set after show, replacing the one it
                // had, so a click goes to InputDialogClickListener with the fragment, field,
                // dialog, row and position.
                numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    InputDialogClickListener(
                        fragment,
                        editText,
                        numberDialog,
                        extra as ChannelRow,
                        position,
                        0
                    )
                )
            }
            1 -> {
                val fragment = fragmentObj as GroupListFragment
                val dialog = dialog as AppDialog
                val editText = view as TextInputEditText?
                editText?.let { text ->
                    text.requestFocus()
                    (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                        ?.also {
                            // Focus is requested again inside the branch that found an
                            // InputMethodManager, just before the keyboard request.
                            text.requestFocus()
                            it.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
                        }
                }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    InputDialogClickListener(
                        fragment,
                        editText,
                        dialog,
                        extra as String,
                        position,
                        1
                    )
                )
            }
            else -> {
                val items = fragmentObj as ArrayList<*>
                val layoutManager = extra as LinearLayoutManager
                // With no items nothing is posted; otherwise a t_2 built from the position, layout
                // manager, view and items runs later from the recycler view's message queue.
                if (!items.isEmpty()) {
                    val recyclerView = view as RecyclerView
                    recyclerView.post(t_2(position, layoutManager, recyclerView, items))
                }
            }
        }
    }
}
