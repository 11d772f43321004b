package app.ui;

import android.widget.CompoundButton;
import android.widget.EditText;

/** One EPG source row of the assignment editor: its source, the guide channel typed for it and its switch. */
public final class MappingRowState {
    public final long sourceId;
    /** The source is enabled, so the row can be edited. */
    public final boolean sourceEnabled;
    public final EditText tvgIdInput;
    public final CompoundButton enabledToggle;

    public MappingRowState(long sourceId, boolean sourceEnabled, EditText tvgIdInput, CompoundButton enabledToggle) {
        this.sourceId = sourceId;
        this.sourceEnabled = sourceEnabled;
        this.tvgIdInput = tvgIdInput;
        this.enabledToggle = enabledToggle;
    }
}
