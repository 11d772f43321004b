/*
 * Carries a channel grid's selected position through view state saving, on top of the base View
 * state. The position is written after the superclass fields, and the CREATOR object rebuilds
 * instances from a parcel.
 */
package app.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import kotlin.jvm.JvmField

class ChannelGridSavedState : View.BaseSavedState {
    var selectedPosition: Int = 0

    constructor(parcel: Parcel) : super(parcel)

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader)

    constructor(superState: Parcelable?) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // The int follows the base state in the parcel, so reading it back must use the same
        // order.
        out.writeInt(selectedPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelGridSavedState> = ChannelGridSavedStateCreator()
    }
}
