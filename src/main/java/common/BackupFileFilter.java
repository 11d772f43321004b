package common;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.LoadingActivity;

import java.util.function.Function;

/**
 * Failure handler of an asynchronous load, chosen by kind. Kind 5: LoadingActivity's series fetch
 * failed; the screen shows the loading error and closes.
 */
public final class BackupFileFilter implements Function<Throwable, Void> {
    public final Object target;
    public final int kind;

    public BackupFileFilter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Void apply(Throwable error) {
        switch (kind) {
            default: {
                LoadingActivity activity = (LoadingActivity) target;
                activity.showError(activity.getString(R.string.error_chargement));
                return null;
            }
        }
    }
}
