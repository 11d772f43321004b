/*
 * Moves focus to one of IdFragment's text fields when run and logs the outcome: mode 0 targets the
 * URL field and any other mode the password field.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.IdFragment;

public final class FocusRequestRunnable implements Runnable {
    public final int mode;
    public final IdFragment fragment;

    public FocusRequestRunnable(IdFragment idFragment, int mode) {
        this.mode = mode;
        this.fragment = idFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // requestFocus returns false when the view can't take focus, for instance while
                // hidden or not focusable, which leads to the warning log.
                if (this.fragment.editTextUrl.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextServerUrl");
                    return;
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextServerUrl");
                    return;
                }
            default:
                IdFragment idFragment = this.fragment;
                Log.d("IdFragment", "Executing requestFocus post runnable for Password field (UP nav)");
                if (idFragment.editTextPassword.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextPassword (UP nav)");
                    return;
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextPassword (UP nav)");
                    return;
                }
        }
    }
}
