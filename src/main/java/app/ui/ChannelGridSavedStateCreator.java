/*
 * Rebuilds a ChannelGridSavedState from a parcel. The state's constructor reads the superclass
 * part with the given loader, then one int is read as the selected position. The int must
 * therefore follow the superclass state in the parcel.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a ChannelGridSavedState back: the superclass state, then the selected position. */
public final class ChannelGridSavedStateCreator implements Parcelable.ClassLoaderCreator<ChannelGridSavedState> {

    @Override
    public ChannelGridSavedState createFromParcel(Parcel source, ClassLoader loader) {
        ChannelGridSavedState state = new ChannelGridSavedState(source, loader);
        state.setSelectedPosition(source.readInt());
        return state;
    }

    @Override
    public ChannelGridSavedState createFromParcel(Parcel source) {
        // Without a loader, null is handed on to the state constructor.
        return createFromParcel(source, null);
    }

    @Override
    public ChannelGridSavedState[] newArray(int size) {
        return new ChannelGridSavedState[size];
    }
}
