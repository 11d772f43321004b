package androidx.fragment.app;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.support.CommonUtils;
import app.ui.ProfileSelectionCallback;
import app.ui.ProfileUnlockCallback;

/**
 * Deferred screen step; kind selects it. Kind 10: ask the PIN of a locked profile on the profile
 * screen (a = activity, b = user, c = action to run once unlocked, d = label shown as title).
 */
public final class g_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public g_2(int kind, Object a, Object b, Object c, Object d) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        ProfileSelectionActivity activity = (ProfileSelectionActivity) a;
        UserEntity user = (UserEntity) b;
        if (activity.isFinishing() || activity.isDestroyed()) {
            activity.pinDialogShowing = false;
            return;
        }
        ProfileUnlockCallback callback = new ProfileUnlockCallback(activity, user, (Runnable) c);
        CommonUtils.showPinConfirmDialog(activity, user.getUserId(), (String) d,
                activity.getString(R.string.dialog_profile_pin_settings_message),
                activity.getString(R.string.dialog_parental_verify_button),
                callback, new ProfileSelectionCallback(activity, 1), callback);
    }
}
