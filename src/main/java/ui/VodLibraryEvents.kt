package ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells film and series screens that custom group membership changed, so they reload.
 */
object VodLibraryEvents {
    private val version = MutableLiveData(0L)

    @JvmStatic
    val changes: LiveData<Long> get() = version

    @JvmStatic
    fun notifyChanged() {
        version.postValue((version.value ?: 0L) + 1)
    }
}
