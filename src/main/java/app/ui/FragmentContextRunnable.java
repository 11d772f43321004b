package app.ui;

import android.content.Context;
import android.widget.Toast;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.apollogroup.tvplayer.R;

import app.util.AppUtils;

/**
 * UI-thread step of a fragment job, with the context the job kept. Kind 8: the global visibility
 * change of the group visibility list failed; the error is shown and the list leaves its loading
 * state (focus back on the toggle when asked).
 */
public final class FragmentContextRunnable implements Runnable {
    public final Object fragment;
    public final Context context;
    public final boolean flag;
    public final int kind;

    public FragmentContextRunnable(Object fragment, Context context, boolean flag, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
            default: {
                GroupVisibilityListFragment list = (GroupVisibilityListFragment) fragment;
                AppUtils.makeToast(context, context.getString(R.string.toast_erreur_sauvegarde_visibilit), Toast.LENGTH_SHORT).show();
                list.refresh(flag);
                break;
            }
        }
    }
}
