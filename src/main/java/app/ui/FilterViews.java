package app.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The guide's header filter chips; selected is the chip of the filter in use. */
public final class FilterViews {
    public final List<View> chips = new ArrayList<>();
    public View selected;
}
