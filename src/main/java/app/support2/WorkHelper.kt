package app.support2

import app.ui.ResultWrapper
import android.view.KeyEvent
import app.result.ResultListener

/**
 * Multi-purpose helper whose behaviour depends on [kind]; [source] and [target] hold the state of
 * that kind. Project code reads source and target as fields: the cloud-sync device descriptor
 * (source = device id, target = device-info map), MyWaveFragment's trailer load (source = the
 * future of kind 6) and the section-order operations (source = items, target = adapter holder).
 * Library kinds, which no project code constructs, are dropped: the int constructor (Glide's
 * grouped linked map, lock pool and reference-queue kinds 12-14), the Context constructor
 * (transport backend registry), the WorkDatabase constructor (WorkManager's dependency and
 * work-name DAOs), the Room upsert kind 1, the bottom-sheet insets listener, the bounds toString
 * of kind 8, dispatchResult and the listener-holder attach.
 */
class WorkHelper : DependencyOps, ResultListener<Any?> {
    @JvmField val kind: Int
    @JvmField val source: Any?
    @JvmField var target: Any? = null

    constructor(result: ResultWrapper) {
        this.kind = 6
        this.target = result
        this.source = result.future
    }

    constructor(source: Any?, target: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.target = target
    }

    override fun onError(e: Throwable) {
        (target as ResultListener<Any?>).onError(e)
    }

    override fun onSuccess(value: Any?) {
        (target as ResultListener<Any?>).onSuccess(value)
    }

    /**
     * An out-of-range position is ignored. The adapter sits in a one-element array and may still
     * be null, in which case no change is notified.
     */
    override fun toggleItem(position: Int) {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position >= 0 && position < items.size) {
            val item = items.get(position)
            item.isChecked = !item.isChecked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
        }
    }

    override fun setItemChecked(position: Int, checked: Boolean) {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position >= 0 && position < items.size) {
            items.get(position).isChecked = checked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Only center, enter and right toggle the item and return true to consume the key. Any other
     * key or an out-of-range position returns false.
     */
    override fun onKeyToggle(position: Int, keyCode: Int): Boolean {
        val items = source as ArrayList<MyWaveSectionItem>
        if (position < 0 || position >= items.size) return false
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            val item = items.get(position)
            item.isChecked = !item.isChecked
            val adapter = (target as Array<SectionOrderAdapter?>)[0]
            adapter?.notifyItemChanged(position)
            return true
        }
        return false
    }
}
