/*
 * Runnable that applies one outcome of an app version check to the fragment it holds, chosen by
 * kind: kinds 0 and 2 show the version error in the status text and as a toast, kind 1 ends a
 * check in progress, and any other kind re-enables the install button.
 */
package app.ui;

import android.content.Context;

import app.util.AppUtils;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppVersionFragment;

/**
 * Status/toggle UI updater for an {@link AppVersionFragment}; {@code kind} selects the action.
 */
public final class AppVersionUpdater implements Runnable {
    
    public final int kind;
    public final AppVersionFragment fragment;

    public AppVersionUpdater(AppVersionFragment fragment, int variant) {
        this.kind = variant;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int length;
        switch (this.kind) {
            case 0:
                AppVersionFragment fragment = this.fragment;
                fragment.statusText.setText(fragment.getString(R.string.app_version_error));
                Context context = fragment.getContext();
                // getContext() returns null once the fragment is detached; the status text is
                // still set but the toast is skipped.
                if (context != null) {
                    int resId = R.string.app_version_error;
                    int length2 = 0;
                    AppUtils.makeToastFromResource(context, resId, length2).show();
                }
                break;
            case 1:
                AppVersionFragment fragment2 = this.fragment;
                // Clearing checking first matters: the default kind refreshes state only while
                // checking is false.
                fragment2.checking = false;
                fragment2.checkButton.setEnabled(true);
                fragment2.refreshState(0, false, false);
                break;
            case 2:
                AppVersionFragment fragment3 = this.fragment;
                fragment3.statusText.setText(fragment3.getString(R.string.app_version_error));
                Context ctx = fragment3.getContext();
                if (ctx != null) {
                    length = 0;
                    int resId2 = R.string.app_version_error;
                    AppUtils.makeToastFromResource(ctx, resId2, length).show();
                }
                break;
            default:
                AppVersionFragment fragment4 = this.fragment;
                fragment4.installButton.setEnabled(true);
                // While checking is true the refresh is left out; kind 1 clears the flag and
                // refreshes.
                if (!fragment4.checking) {
                    boolean loading = false;
                    boolean enabled = false;
                    fragment4.refreshState(0, loading, enabled);
                }
                break;
        }
    }
}
