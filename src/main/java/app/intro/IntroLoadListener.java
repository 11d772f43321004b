package app.intro;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** Listener of the onboarding import's category load; its activity shows the loading steps. */
public final class IntroLoadListener {
    public final AppIntroActivity activity;

    public IntroLoadListener(AppIntroActivity activity) {
        this.activity = activity;
    }
}
