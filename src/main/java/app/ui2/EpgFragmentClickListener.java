/*
 * Built with a kind code so that one class serves two roles against the same fragment: field
 * selection and closing. The fragment is held strongly for as long as the listener lives.
 */
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

// kind 0: focus the clicked view and hand it to the fragment; otherwise: dismiss the fragment
public final class EpgFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final EditEpgSourceDialogFragment fragment;
    public EpgFragmentClickListener(EditEpgSourceDialogFragment fragment, int ii) {
        this.kind = ii;
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                EditEpgSourceDialogFragment epgSourceDialogFragment = this.fragment;
                View view = v;
                // Focus is requested only when it is missing, so an already focused view is left
                // alone; requestFieldFocus still runs in both cases.
                if (!v.isFocused()) {
                    view.requestFocus();
                }
                EditEpgSourceDialogFragment epgSourceDialogFragment2 = epgSourceDialogFragment;
                epgSourceDialogFragment2.requestFieldFocus(view);
                break;
            default:
                this.fragment.dismiss();
                break;
        }
    }
}
