/*
 * Click handler that applies an automatic EPG candidate for one DeviceRecord through the editor
 * fragment; mode 0 passes false to applyAutoCandidate and any other mode passes true.
 */
package app.ui;

import android.view.View;

import app.lookup.DeviceRecord;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

public final class EpgAssignmentClickListener implements View.OnClickListener {
    /**
     * Only 0 is distinguished; every other value acts the same.
     */
    public final int mode;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final DeviceRecord item;

    public EpgAssignmentClickListener(EpgChannelAssignmentEditorFragment fragment, DeviceRecord item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.fragment.applyAutoCandidate(this.item, false);
                return;
            default:
                this.fragment.applyAutoCandidate(this.item, true);
                return;
        }
    }
}
