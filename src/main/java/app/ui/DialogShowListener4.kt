/*
 * Attaches custom positive-button handlers to dialogs once they are shown. Each subclass carries
 * the widgets and screen one dialog needs, and onShow picks the subclass and puts a
 * ClickActionListener or ControlClickListener on the positive button. Setting the button's own
 * listener after show replaces the dialog's built-in handler, so pressing it runs that listener
 * instead of closing the dialog by itself. It must be registered as the OnShowListener before the
 * dialog is shown, because the buttons exist only then.
 */
package app.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.dialog.AppDialog
import app.ui2.PinStore as SelectionHolder
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

sealed class DialogShowListener4 : DialogInterface.OnShowListener {
    class Preview(
        val input: EditText,
        val name: EditText,
        val fragment: FragmentActivity,
        val colors: BooleanArray,
        val holder: SelectionHolder
    ) : DialogShowListener4()

    class Create(
        val dialog: AlertDialog,
        val input: EditText,
        val fragment: EpgFragment,
        val text: String,
        val group: GroupEntity
    ) : DialogShowListener4()

    class ShowListener3(
        val dialog: AlertDialog,
        val input: EditText,
        val fragment: FilmsActivity,
        val adapter: GroupEntity,
        val text: String
    ) : DialogShowListener4()

    override fun onShow(dialog: DialogInterface) {
        when (val state = this) {
            is DialogShowListener4.ShowListener3 -> {
                val c = FilmsActivity.decelerateInterpolator
                // The safe call means a dialog with no positive button gets no handler, and
                // nothing is thrown.
                state.dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(
                    ClickActionListener(
                        state.dialog,
                        state.input,
                        state.fragment,
                        state.adapter,
                        state.text
                    )
                )
            }

            is DialogShowListener4.Create -> {
                val controlPanelState = EpgFragment.epgRequestCount
                val add =
                    state.dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                add?.setOnClickListener(
                    ClickActionListener(
                        state.input,
                        state.fragment,
                        state.text,
                        state.group,
                        state.dialog,
                        0
                    )
                )
            }

            is DialogShowListener4.Preview -> {
                // Preview takes its dialog from the onShow argument, not from a field. -1 is
                // DialogInterface.BUTTON_POSITIVE, and the casts require that same dialog to be an
                // AppDialog too, or a ClassCastException is thrown.
                val button = (dialog as androidx.appcompat.app.AlertDialog).getButton(-1)
                button.setOnClickListener(
                    ControlClickListener(
                        state.input,
                        state.name,
                        state.fragment,
                        button,
                        state.colors,
                        state.holder,
                        dialog as AppDialog
                    )
                )
            }
        }
    }
}
