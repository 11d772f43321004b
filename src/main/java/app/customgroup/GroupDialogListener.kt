/*
 * Drives the two dialog steps of creating a custom group. Picking a type in a list dialog builds
 * and shows a name-input dialog, and a second instance of this same listener handles that dialog's
 * save button. The private constructor stores a mode plus loosely typed source and payload fields.
 * Each public constructor fixes which concrete types those fields hold, and onClick casts them
 * back by mode. The name step checks the input and launches group creation in the activity's
 * lifecycle scope.
 */
package app.customgroup

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.apollogroup.tvplayer.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.launch
import app.dialog.AlertDialogBuilder
import app.util.AppUtils

/**
 * Click listener for the create-group flow:
 *
 *   mode 0: the type picked in the type dialog opens the name-input dialog
 *   mode 1: positive button of the name-input dialog, checks the name,
 *           picks a random palette color and creates the group
 */
class GroupDialogListener private constructor(
    val mode: Int,
    val source: Any,
    val activity: CustomGroupManagementActivity,
    val payload: Serializable,
    val userId: Long,
    val playlistId: Long
) : DialogInterface.OnClickListener {

    /**
     * Name step: source is the text field and payload is the chosen type string.
     */
    constructor(
        input: TextInputEditText,
        activity: CustomGroupManagementActivity,
        type: String,
        userId: Long,
        playlistId: Long
    ) : this(1, input, activity, type, userId, playlistId)

    /**
     * Type step: the index ref is read only at click time, so it reflects the latest selection
     * made in the list.
     */
    constructor(
        types: List<*>,
        selectedIndex: Ref.IntRef,
        activity: CustomGroupManagementActivity,
        userId: Long,
        playlistId: Long
    ) : this(0, types, activity, selectedIndex, userId, playlistId)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val types = source as List<*>
                val selectedIndex = payload as Ref.IntRef
                // Throws if the selected index is out of range or the element is not a String.
                val type = types[selectedIndex.element] as String
                val view = activity.layoutInflater.inflate(R.layout.dialog_custom_group_text_input, null)
                val layout = view.findViewById<TextInputLayout>(R.id.dialogInputLayout)
                val input = view.findViewById<TextInputEditText>(R.id.dialogInputEditText)
                layout.hint = activity.getString(R.string.custom_groups_dialog_name_hint)
                layout.isHintEnabled = true
                layout.isHintAnimationEnabled = true
                val builder = AlertDialogBuilder(activity)
                builder.setTitle(R.string.custom_groups_button_create)
                val nameDialog = builder.setView(view).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        R.string.dialog_action_save,
                        GroupDialogListener(input, activity, type, userId, playlistId)
                    ).create()
                nameDialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                activity.prepareInputDialog(nameDialog, input)
                nameDialog.setOnShowListener(DialogShowListener(nameDialog, activity, input, 1))
                nameDialog.show()
            }
            else -> {
                val type = payload as String
                // A null text becomes an empty string and surrounding whitespace is trimmed, so a
                // blank name counts as empty.
                val name = (source as TextInputEditText).text?.toString()?.trim() ?: ""
                if (name.isEmpty()) {
                    AppUtils.makeToastFromResource(activity, R.string.custom_groups_toast_name_required, 0).show()
                } else {
                    val options = activity.paletteOptions
                    // Random.nextInt throws when paletteOptions is empty, and an entry whose
                    // colorHex is null falls back to the fixed default.
                    val color = options[Random.nextInt(options.size)].colorHex ?: "#FFB300"
                    activity.lifecycleScope.launch {
                        createCustomGroup(userId, playlistId, activity, type, name, color)
                    }
                }
            }
        }
    }
}
