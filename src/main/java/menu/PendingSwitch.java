package menu;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import viewstate.GenerateStatus;

// Clase de uso múltiple: the slide's cloud-sync observers. 0 = sign-in state (the code entry stays
// shown); 1 = code generation: running shows progress, a failure shows the generic error.
public final class PendingSwitch implements Observer<Object> {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public PendingSwitch(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        ConnectionMenuSlideFragment f = fragment;
        switch (kind) {
            case 0:
                if (f.cloudAuthProgress != null) f.cloudAuthProgress.setVisibility(View.GONE);
                return;
            case 1: {
                GenerateStatus status = (GenerateStatus) value;
                if (status == null) return;
                if (f.cloudSyncProgress != null) f.cloudSyncProgress.setVisibility(status.status == 2 ? View.VISIBLE : View.GONE);
                if (status.status == 3) f.showCloudSyncStatus(null, true);
                if (status.status == 4) f.showCloudSyncStatus(null, false);
                return;
            }
            default:
        }
    }
}
