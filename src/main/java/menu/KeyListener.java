package menu;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

// Clase de uso múltiple: kinds 0-2 restyle the QR, ID and URL method cards as focus comes and goes.
public final class KeyListener implements View.OnFocusChangeListener {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public KeyListener(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.styleMethodCard((CardView) v, hasFocus, false);
    }
}
