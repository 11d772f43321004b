package app.customgroup

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Posted to a dialog's text field once the dialog shows. Kind 0 focuses the field and opens the
 * keyboard; kind 1 also selects the current text so typing replaces it.
 */
class EditTextTask(private val editText: EditText, private val kind: Int) : Runnable {
    override fun run() {
        editText.requestFocus()
        editText.isCursorVisible = true
        if (kind == 1) {
            editText.selectAll()
        } else {
            editText.setSelection(editText.text?.length ?: 0)
        }
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(editText, 0)
    }
}
