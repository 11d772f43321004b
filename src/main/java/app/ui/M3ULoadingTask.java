/*
 * Runs one deferred step of the playlist-loading screen, chosen by mode. It can start the load,
 * report a missing active playlist and close, or move focus to a suitable control. Focus targets
 * depend on which pager page is showing, QR code, ID or direct URL, and on which fragments exist.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.QRConnectionFragment;

import app.util.AppUtils;

public final class M3ULoadingTask implements Runnable {
    public final M3ULoadingActivity activity;
    public final int mode;
    public M3ULoadingTask(M3ULoadingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }
    public void run() {
        switch (mode) {
            case 0:
            case 1:
                activity.startLoading();
                break;
            case 2:
                // Shows a long toast, then finishes the activity.
                AppUtils.makeToast(activity, activity.getString(com.apollogroup.tvplayer.R.string.toast_erreur_playlist_active_introuvable), android.widget.Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 3:
                // Prefers the ID fragment's URL field while that fragment is attached; otherwise
                // focuses the first tab's view.
                if (activity.idFragment != null && activity.idFragment.isAdded()) {
                    activity.idFragment.requestUrlFocus();
                } else {
                    View tabView = null;
                    com.google.android.material.tabs.TabLayout.Tab tabAt = activity.tabLayout.getTabAt(0);
                    if (tabAt != null) {
                        // The tab view is reached through the TabLayout's first child, its tab
                        // strip, and the index is checked against the strip's child count before
                        // use.
                        ViewGroup tabStrip = (ViewGroup) activity.tabLayout.getChildAt(0);
                        if (tabStrip != null && tabAt.getPosition() < tabStrip.getChildCount()) {
                            tabView = tabStrip.getChildAt(tabAt.getPosition());
                        }
                    }
                    if (tabView != null) tabView.requestFocus();
                }
                break;
            case 4:
            case 5:
            case 6:
                activity.defaultFocusView.requestFocus();
                break;
            default:
                // Default mode picks by visible page: 0 handles the QR page's load button and
                // code, 1 and 2 focus their URL field, and other pages or missing fragments get no
                // focus.
                int currentTabIndex = activity.viewPager.getCurrentItem();
                if (currentTabIndex == 0 && activity.qrFragment != null) {
                    QRConnectionFragment qr = activity.qrFragment;
                    if (qr.getActivity() != null) {
                        // The button is looked up in the fragment's host activity and is made
                        // visible, enabled and fully opaque before taking focus.
                        View btnLoad = qr.getActivity().findViewById(com.apollogroup.tvplayer.R.id.btnLoad);
                        if (btnLoad != null) {
                            btnLoad.setVisibility(View.VISIBLE);
                            btnLoad.setEnabled(true);
                            btnLoad.setAlpha(1.0f);
                            btnLoad.requestFocus();
                        }
                    }
                    // The QR code is generated only while its card is GONE and
                    // AppUtils.isTunerAvailable passes.
                    if (AppUtils.isTunerAvailable(qr.getContext()) && qr.qrCodeCard.getVisibility() == View.GONE) {
                        qr.generateQRCode();
                    }
                } else if (currentTabIndex == 1 && activity.idFragment != null) {
                    activity.idFragment.requestUrlFocus();
                } else if (currentTabIndex == 2 && activity.directUrlFragment != null) {
                    activity.directUrlFragment.requestUrlFocus();
                }
                break;
        }
    }
}
