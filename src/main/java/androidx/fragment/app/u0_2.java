package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

// Clase de uso múltiple: back-press callbacks of the project's fragments. The one-argument form is
// the onboarding slide's: back goes to AppIntroActivity's own rules (stop-loading question, slide,
// leave). Kinds 2 (GroupListFragment) and 3 (MyWaveFragment) join with those screens.
public final class u0_2 extends OnBackPressedCallback {
    public final Object target;
    public final int kind;

    public u0_2(ConnectionMenuSlideFragment fragment) {
        super(true);
        this.target = fragment;
        this.kind = -1;
    }

    @Override
    public void handleOnBackPressed() {
        ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) target;
        if (fragment.onboardingActivity != null) {
            fragment.onboardingActivity.onBackPressed();
        }
    }
}
