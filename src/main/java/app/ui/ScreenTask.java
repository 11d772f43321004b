package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Runnable posted on the films grid to run one FilmsActivity screen action. It uses the same
 * kind numbers as {@link FilmsCommand} (kind 3 re-checks and loads the per-group counts) and
 * hands the work to it, so both names run the same action for the same kind.
 */
public final class ScreenTask implements Runnable {

    public final int kind;
    public final FilmsActivity activity;

    public ScreenTask(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        new FilmsCommand(activity, kind).run();
    }
}
