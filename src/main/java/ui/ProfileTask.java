package ui;

import java.util.List;

import app.support2.BooleanCallback;
import app.ui.TaskRunnable;
import app.auth.ActiveUserResolver;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.UserEntity;

/**
 * Kind 17 (worker thread): whether any of the profiles has a PIN; the answer goes back on the main
 * thread to the fragment's PIN status and to the callback.
 */
public final class ProfileTask implements Runnable {
    public final PreferencesFragment fragment;
    public final List<?> profiles;
    public final BooleanCallback callback;
    public final int kind;

    public ProfileTask(PreferencesFragment fragment, List<?> profiles, BooleanCallback callback, int kind) {
        this.fragment = fragment;
        this.profiles = profiles;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean configured = false;
        try {
            ActiveUserResolver resolver = ActiveUserResolver.forContext(fragment.requireContext());
            for (Object profile : profiles) {
                if (profile instanceof UserEntity && resolver.hasPin(((UserEntity) profile).getUserId())) {
                    configured = true;
                    break;
                }
            }
        } catch (Exception e) {
            configured = false;
        }
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new TaskRunnable(fragment, callback, configured, 12));
        }
    }
}
