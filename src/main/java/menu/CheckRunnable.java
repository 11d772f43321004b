package menu;

import android.view.View;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

// Clase de uso múltiple: 0-1 the URL or QR section faded out, the Xtream one fades in; 2 the QR pairing
// session timed out; 3-4 the Xtream section faded out, the QR or URL section fades in.
public final class CheckRunnable implements Runnable {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public CheckRunnable(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    private static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }

    @Override
    public void run() {
        ConnectionMenuSlideFragment f = fragment;
        switch (kind) {
            case 0:
            case 1:
                f.fadeInXtreamInput();
                return;
            case 2:
                f.stopQrListener();
                if (f.qrStatusText != null) f.qrStatusText.setText(R.string.qr_status_error);
                return;
            case 3:
                fadeIn(f.qrCodeView);
                return;
            case 4:
                fadeIn(f.urlInputView);
                return;
            default:
        }
    }
}
