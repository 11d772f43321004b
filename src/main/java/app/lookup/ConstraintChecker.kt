/*
 * Decides whether a WorkSpec may run by asking each controller in a fixed list whether it applies
 * to that work and whether its tracker's current value blocks it. The secondary constructor builds
 * the standard seven-controller list from a Trackers bundle. isUnconstrained filters that list,
 * logs the blocking controllers in one line when any exist, and returns true only when none block.
 */
package app.lookup

import androidx.work.impl.model.WorkSpec
import app.controllers.ConstraintController
import app.controllers.IdleController
import app.controllers.LowStorageController
import app.controllers.TrackerController
import app.logging.ConstraintDescriber
import app.logging.ConstraintTags
import app.logging.Logger2
import app.trackers.Trackers

/**
 * Utility to return whether a piece of work is allowed to run given its current constraints.
 */
class ConstraintChecker(
    val controllers: List<ConstraintController<*>>,
    // Not used by this class.
    @Suppress("UNUSED_PARAMETER") variant: Int
) {

    constructor(
        trackers: Trackers,
    ) : this(
        listOf(
            // The trailing argument picks which variant of the controller is built.
            TrackerController(trackers.networkTracker),
            TrackerController(trackers.batteryTracker, 0.toByte()),
            TrackerController(trackers.storageTracker, '\u0000'),
            TrackerController(trackers.constraintSource, 2),
            TrackerController(trackers.constraintSource, 3),
            IdleController(trackers.constraintSource),
            LowStorageController(trackers.constraintSource)
        ),
        0
    )

    fun isUnconstrained(workSpec: WorkSpec): Boolean {
        val matching: List<ConstraintController<*>> = controllers.filter {
            // The cast to ConstraintController<Any?> lets the tracker's value be passed back to
            // isConstrained despite the star-projected list type.
            @Suppress("UNCHECKED_CAST")
            val controller = it as ConstraintController<Any?>
            // Because && short-circuits, the tracker is read only for controllers that apply to
            // this work.
            controller.appliesTo(workSpec) && controller.isConstrained(controller.tracker.currentValue())
        }
        if (matching.isNotEmpty()) {
            Logger2.get().log(
                ConstraintTags.TAG,
                "Work " + workSpec.id + " constrained by " +
                    matching.joinToString(prefix = "", postfix = "", transform = ConstraintDescriber.TRANS_FORM)
            )
        }
        // An empty controller list, or one where nothing applies, counts as unconstrained.
        return matching.isEmpty()
    }
}
