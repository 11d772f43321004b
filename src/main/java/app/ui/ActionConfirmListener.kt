/*
 * Confirms a dialog action for an EpgFragment or a FilmsActivity. If the owner's selection no
 * longer matches the captured group and id, the dialog is only dismissed. Otherwise the DAO marks
 * the source and target pending for the group, the dialog is dismissed and the stored callback
 * runs. The public constructors set type, which decides how owner and callback are cast.
 */
package app.ui

import android.widget.Button
import app.auth.EpisodeDaoImpl
import app.ui2.ConfirmListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * type must match the runtime classes of owner and callback; only the two public constructors
 * ensure this, and onConfirm casts without checking.
 */
class ActionConfirmListener private constructor(
    val type: Int,
    val owner: Any,
    val selectedId: Long?,
    val group: GroupEntity,
    val dao: EpisodeDaoImpl,
    val sourceId: Long,
    val targetId: Long,
    val callback: Any
) : ConfirmListener {

    constructor(
        fragment: EpgFragment,
        selectedId: Long?,
        group: GroupEntity,
        dao: EpisodeDaoImpl,
        sourceId: Long,
        targetId: Long,
        callback: () -> Unit
    ) : this(0, fragment, selectedId, group, dao, sourceId, targetId, callback)

    constructor(
        activity: FilmsActivity,
        selectedId: Long?,
        group: GroupEntity,
        dao: EpisodeDaoImpl,
        sourceId: Long,
        targetId: Long,
        callback: Runnable
    ) : this(1, activity, selectedId, group, dao, sourceId, targetId, callback)

    override fun onConfirm(dismissAction: DispatchRunnable2, button: Button) {
        if (type != 0) {
            val activity = owner as FilmsActivity
            if (activity.isDifferentFrom(group.id, selectedId)) {
                dismissAction.run()
            } else {
                // The activity path clears its selection before marking; the fragment path below
                // resets its group filter instead.
                activity.clearSelection()
                dao.markPending(sourceId, targetId, group.id)
                dismissAction.run()
                (callback as Runnable).run()
            }

            return
        }

        val fragment = owner as EpgFragment
        if (fragment.isSelectionChanged(group.id, selectedId)) {
            dismissAction.run()
        } else {
            // The filter is reset to NoOpPresenter only on a confirmed action, never when the
            // dialog is just dismissed.
            if (fragment.groupFilterActive) {
                fragment.groupFilterActive = false
                fragment.applyPresenter(NoOpPresenter.INSTANCE)
            }

            dao.markPending(sourceId, targetId, group.id)
            dismissAction.run()
            @Suppress("UNCHECKED_CAST")
            (callback as () -> Unit).invoke()
        }
    }
}
