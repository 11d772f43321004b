/*
 * Steps for the playlist general screen, chosen by action code. Codes 0 and 1 finish an
 * expiry-date load: 0 refreshes the display, and 1 shows an error with an unknown status. Both
 * reset the static expiryLoadInProgress flag. Code 2 hides the loading view, code 3 fills the
 * status area with error texts, and any other code resets refreshInProgress and hides the overlay.
 * Each change to the views first checks isAdded.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class PlaylistGeneralUpdater implements Runnable {

    public final int action;

    public final PlaylistGeneralFragment fragment;

    public PlaylistGeneralUpdater(PlaylistGeneralFragment playlistGeneralFragment, int i) {
        this.action = i;
        this.fragment = playlistGeneralFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                PlaylistGeneralFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    fragment.refreshExpiry();
                }
                // The flag is static and is cleared even when the fragment is detached, so a later
                // load can start after the screen closed during a load.
                PlaylistGeneralFragment.expiryLoadInProgress = false;
                return;
            }
            case 1: {
                PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
                if (playlistGeneralFragment.isAdded()) {
                    TextView textView = playlistGeneralFragment.expiryText;
                    if (textView != null) {
                        textView.setText(playlistGeneralFragment.getString(R.string.btn_erreur_lors_du_chargement_de_la_date_dexpiration));
                        // 0 is View.VISIBLE and 8 is View.GONE, so the error text takes the place
                        // of the progress view.
                        playlistGeneralFragment.expiryText.setVisibility(0);
                    }
                    View view = playlistGeneralFragment.expiryProgress;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    playlistGeneralFragment.setExpiryStatus(playlistGeneralFragment.getString(R.string.ui_statut_inconnu));
                }
                PlaylistGeneralFragment.expiryLoadInProgress = false;
                return;
            }
            case 2: {
                PlaylistGeneralFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    View loadingView = fragment.loadingView;
                    if (loadingView != null) {
                        loadingView.setVisibility(8);
                    }
                }
                return;
            }
            case 3: {
                PlaylistGeneralFragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    fragment.showStatus(fragment.getString(R.string.text_erreur), "#F44336");
                    // Unlike the expiry views, the status text views are used without null checks,
                    // so they must exist whenever the fragment is added.
                    fragment.statusDateText.setText(fragment.getString(R.string.text_na));
                    fragment.statusDetailText.setText(fragment.getString(R.string.text_echec));
                    fragment.statusValueText.setText(fragment.errorDetails());
                    return;
                }
                return;
            }
            default: {
                PlaylistGeneralFragment playlistGeneralFragment2 = this.fragment;
                // The in-progress flag is cleared before the attach check, so it resets even when
                // the overlay cannot be hidden.
                PlaylistGeneralFragment.refreshInProgress = false;
                if (playlistGeneralFragment2.overlayView != null && playlistGeneralFragment2.isAdded()) {
                    playlistGeneralFragment2.overlayView.setVisibility(8);
                    return;
                }
                return;
            }
        }
    }
}
