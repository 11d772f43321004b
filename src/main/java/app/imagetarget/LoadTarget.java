package app.imagetarget;

import android.widget.ImageView;

/** Where a loaded image goes. */
public interface LoadTarget {
    ImageView getView();
}
