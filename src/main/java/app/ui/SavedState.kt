package app.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/** A view's saved state plus one int (the selected position), read back by [SavedStateCreator]. */
class SavedState : View.BaseSavedState {
    @JvmField
    var value: Int = 0

    constructor(parcel: Parcel) : super(parcel)

    constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader)

    constructor(superState: Parcelable?) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        // Written after the superclass state, the order SavedStateCreator reads it in.
        out.writeInt(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
    }
}
