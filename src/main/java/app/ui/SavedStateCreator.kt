/*
 * Rebuilds SavedState from a parcel. The SavedState constructor reads its part first, and one int
 * is then read into value, so that int must be written right after it.
 */
package app.ui

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.ClassLoaderCreator<SavedState> {
    override fun createFromParcel(parcel: Parcel): SavedState {
        val state = SavedState(parcel)
        state.value = parcel.readInt()
        return state
    }

    override fun createFromParcel(parcel: Parcel, classLoader: ClassLoader?): SavedState {
        val state = SavedState(parcel, classLoader)
        state.value = parcel.readInt()
        return state
    }

    override fun newArray(size: Int): Array<SavedState?> {
        return arrayOfNulls(size)
    }
}
