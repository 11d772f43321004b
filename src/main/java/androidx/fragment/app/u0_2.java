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

    /** Back callback of a fragment of the given kind (2 GroupListFragment, 3 MyWaveFragment). */
    public u0_2(Fragment fragment, int kind) {
        super(true);
        this.target = fragment;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case -1: {
                ConnectionMenuSlideFragment fragment = (ConnectionMenuSlideFragment) target;
                if (fragment.onboardingActivity != null) {
                    fragment.onboardingActivity.onBackPressed();
                }
                return;
            }
            case 3: {
                // My Wave: back while an entry is loading cancels that load (the callback is only
                // enabled while one runs), keeping the focus where it was.
                com.albevo.wave_iptv.MyWaveFragment fragment = (com.albevo.wave_iptv.MyWaveFragment) target;
                if (!fragment.cancelPendingLoad(true)) {
                    passOn((Fragment) target);
                }
                return;
            }
            default:
                passOn((Fragment) target);
        }
    }

    /** Hands the back press to the activity's other callbacks and default handling. */
    private void passOn(Fragment fragment) {
        setEnabled(false);
        if (fragment.isAdded()) {
            fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
        setEnabled(true);
    }
}
