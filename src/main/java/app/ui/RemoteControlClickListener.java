/*
 * Button listener for the remote-control mapping screen: mode 0 saves the current mapping and
 * every other mode resets it.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteControlClickListener implements View.OnClickListener {

    public final int mode;

    public final RemoteControlMappingFragment fragment;


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:

                this.fragment.saveMapping();
                return;
            default:

                // Any mode other than 0 resets, so a wrong mode value turns a save button into a
                // reset button.
                this.fragment.resetMapping();
                return;
        }
    }


    public RemoteControlClickListener(RemoteControlMappingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
