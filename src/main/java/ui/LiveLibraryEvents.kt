package ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells live screens that custom group membership of channels changed, so they reload.
 */
object LiveLibraryEvents {
    private val version = MutableLiveData(0L)

    @JvmStatic
    val changes: LiveData<Long> get() = version

    @JvmStatic
    fun notifyChanged() {
        version.postValue((version.value ?: 0L) + 1)
    }
}
