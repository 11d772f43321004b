/*
 * Groups static helpers in a companion object: a pair of inverse hex codecs, a long-to-int fold,
 * keyboard and focus utilities, and two PIN dialog builders that follow one pattern. Each builder
 * records the focused view, inflates its layout through an AppTheme wrapper, and wires button,
 * cancel and dismiss listeners that share a one-element cancel flag. It then shows the dialog and
 * moves focus to its first PIN field.
 */
package app.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.apollogroup.tvplayer.R

import app.ui.ConfirmPinShowListener
import app.ui.CreatePinShowListener
import app.ui.DismissHandler

import app.ui2.ConfirmPinCallback
import app.ui2.CreatePinCallback
import app.ui2.DialogButtonListener
import app.ui2.DialogCancelListener
import app.ui2.DialogUtils
import app.ui2.PinCallback
import app.ui2.PinConfirmRunnable
import app.ui2.PinVerifier

import app.dialog.AlertDialogBuilder

import app.theme.ThemedContext as ThemeContextWrapper


/**
 * Helpers shared by the app: hex conversions, keyboard hiding, focus lookup and the parental PIN
 * dialogs (create and confirm). Library code that had been merged into this class (Material
 * motion easing and circular reveal, edge-to-edge window flags, Play services Task await, Guava
 * and Tink helpers, EmojiCompat font lookup) had no project caller and is not kept.
 */
abstract class CommonUtils {
    companion object {

        /** Converts a hexadecimal string into a byte array.  */
        @JvmStatic
        fun hexToBytes(s: String): ByteArray {
            // An odd length such as "abc" is rejected; an empty string passes and yields an empty
            // array.
            require(s.length % 2 == 0) { "Expected a string of even length" }
            val numBytes = s.length / 2
            val result = ByteArray(numBytes)
            var i = 0
            while (i < numBytes) {
                // Character.digit accepts upper and lower case and returns -1 for anything else.
                // For example, "0aFF" gives 0 and 10, so byte 10, then 15 and 15, so 255.
                val high = Character.digit(s[i * 2], 16)
                val low = Character.digit(s[i * 2 + 1], 16)
                if (high == -1 || low == -1) {
                    throw IllegalArgumentException("input is not hexadecimal")
                }
                // The sum lies in 0..255; toByte wraps values above 127, so 255 is stored as -1
                // and 0xC8 (200) as -56.
                result[i] = (16 * high + low).toByte()
                i++
            }
            return result
        }

        /** Converts a byte array to a lowercase hexadecimal string.  */
        @JvmStatic
        fun bytesToHex(bytes: ByteArray): String {
            val alphabet = "0123456789abcdef"
            val hex = StringBuilder(2 * bytes.size)
            for (b in bytes) {
                // Masking undoes sign extension, so byte -1 becomes 255 and prints as "ff" rather
                // than indexing out of range.
                val uB = b.toInt() and 0xFF
                // The quotient picks the high nibble and the remainder the low one: 200 gives 12
                // and 8, so "c8".
                hex.append(alphabet[uB / 16])
                hex.append(alphabet[uB % 16])
            }
            return hex.toString()
        }

        /** Folds the two halves of a long into an int hash. */
        @JvmStatic
        fun hashLong(value: Long): Int = (value xor (value ushr 32)).toInt()

        @JvmStatic
        fun hideKeyboard(view: View?) {
            // A null view is ignored. The nullable cast lets a missing input service skip the call
            // instead of throwing.
            if (view == null) return
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Walks upward from the view itself, so passing the layout returns true. A null view
         * returns false.
         */
        @JvmStatic
        fun isDescendantOf(parentLayout: LinearLayout, view: View?): Boolean {
            var parent = view
            while (parent != null) {
                if (parent === parentLayout) {
                    return true
                }
                // The top of the hierarchy has a parent that is not a View, so the walk ends there
                // without a match.
                if (parent.parent !is View) {
                    break
                }
                parent = parent.parent as View
            }
            return false
        }

        /**
         * Prefers the activity's current focus and falls back to searching the decor view. Any
         * exception in the fallback yields null.
         */
        @JvmStatic
        fun findFocusedView(activity: FragmentActivity): View? =
            activity.currentFocus ?: try {
                activity
                    .takeIf { it.window != null }?.window
                    ?.decorView?.findFocus()
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        fun showCreatePinDialog(
            activity: FragmentActivity,
            title: String,
            message: String,
            positiveText: String,
            onSuccess: CreatePinCallback,
            onError: PinCallback?
        ) {
            // The flag is a one-element array so the negative button, show listener and cancel
            // listener all read and write the same value.
            val isCancelled = booleanArrayOf(false)
            // Captured before the dialog is shown and later handed to the dismiss handler.
            val previousFocus = findFocusedView(activity)

            // Both the inflated layout and the dialog are themed with AppTheme, whatever the
            // activity's own theme is.
            val dialogCreatePin = android.view.ContextThemeWrapper(activity, R.style.AppTheme)
            val createPinLayout = LayoutInflater.from(dialogCreatePin)
                .inflate(R.layout.dialog_create_parental_pin, null)

            val tvCreatePinMessage = createPinLayout.findViewById<TextView>(R.id.tvCreatePinMessage)
            val editTextCreatePin = createPinLayout.findViewById<EditText>(R.id.editTextCreatePin)
            val editTextConfirmPin = createPinLayout.findViewById<EditText>(R.id.editTextConfirmPin)

            tvCreatePinMessage.text = message

            val dialogBuilder = AlertDialogBuilder(dialogCreatePin)
                .setTitle(title)
                .setView(createPinLayout)
                .setNegativeButton(R.string.text_annuler, DialogButtonListener(isCancelled, onError, 0))
            // The positive button gets only a label here. The show listener given to
            // setupAlertDialog receives both PIN fields and onSuccess.
            dialogBuilder.setPositiveButtonText(positiveText)

            val setupInfo = CreatePinShowListener(
                editTextCreatePin, editTextConfirmPin, activity, isCancelled, onSuccess
            )

            val dialog = dialogBuilder.create()
            DialogUtils.setupAlertDialog(dialog, setupInfo)

            // Cancelling by back or outside touch reports to onError through the same flag and
            // code as the Cancel button.
            dialog.setOnCancelListener(DialogCancelListener(isCancelled, onError, 0))

            DialogUtils.setDismissListener(
                dialog, DismissHandler(
                    editTextCreatePin, editTextConfirmPin, activity, previousFocus, 1
                )
            )

            dialog.show()

            // Focus is requested after show(), once the dialog's window holds the field.
            editTextCreatePin.requestFocus()
        }

        /**
         * Shows the group PIN confirmation dialog and focuses its PIN field.
         *
         */
        @JvmStatic
        fun showPinConfirmDialog(
            activity: FragmentActivity,
            groupId: Long,
            title: String,
            message: String,
            positiveText: String,
            onSuccess: ConfirmPinCallback,
            onError: PinCallback?,
            verifier: PinVerifier?
        ) {
            val isCancelled = booleanArrayOf(false)
            val previousFocus = findFocusedView(activity)

            val dialogCreatePin = android.view.ContextThemeWrapper(activity, R.style.AppTheme)
            val createPinLayout = LayoutInflater.from(dialogCreatePin)
                .inflate(R.layout.dialog_group_pin_confirmation, null)

            val tvPinMessage = createPinLayout.findViewById<TextView>(R.id.tvPinMessage)
            val editTextPin = createPinLayout.findViewById<EditText>(R.id.editTextPin)

            tvPinMessage.text = message

            val dialogBuilder = AlertDialogBuilder(dialogCreatePin)
                .setTitle(title)
                .setView(createPinLayout)
                .setNegativeButton(R.string.text_annuler, DialogButtonListener(isCancelled, onError, 1))
            dialogBuilder.setPositiveButtonText(positiveText)

            // Unlike the create dialog, the show listener also receives the group id and the
            // optional verifier.
            val setupInfo = ConfirmPinShowListener(
                editTextPin,
                activity,
                groupId,
                isCancelled,
                onSuccess,
                verifier
            )

            val dialog = dialogBuilder.create()
            DialogUtils.setupAlertDialog(dialog, setupInfo)

            dialog.setOnCancelListener(DialogCancelListener(isCancelled, onError, 1))

            // Dismissal is handled by PinConfirmRunnable with the single PIN field and the
            // previously focused view.
            DialogUtils.setDismissListener(
                dialog, PinConfirmRunnable(
                    editTextPin, activity, previousFocus
                )
            )

            dialog.show()
            editTextPin.requestFocus()
        }
    }
}
