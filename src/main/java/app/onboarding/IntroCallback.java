package app.onboarding;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.Callable;

/**
 * Steps of the onboarding content summary; the kind picks the step. Kind 4 reads the content
 * counts (run in the background); kind 5 shows the summary dialog of the counts it receives.
 */
public final class IntroCallback implements Callable<Object>, Consumer<Object> {
    public final AppIntroActivity activity;
    public final int kind;

    public IntroCallback(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 4:
                return activity.getContentCounts();
            default:
                return null;
        }
    }

    @Override
    public void accept(Object result) {
        switch (kind) {
            case 5:
                new ContentSummaryTask(activity, (ContentCounts) result, 0).run();
                return;
            default:
        }
    }
}
