/*
 * Click handler that flips the player clock overlay setting. type picks the host: 0 for a
 * PreferencesFragment, any other value for a VideoPlayerActivity. target must be of the matching
 * kind.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.MultiHelper;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Bascule l'option d'horloge du lecteur : lit l'état via {@link app.util.MultiHelper}, l'inverse,
 * le persiste, met à jour l'UI (icône ou texte de l'option) et anime les vues associées.
 */
public final class ClickToggleListener implements View.OnClickListener {

    public final int type;
    public final Object target;
    public final MultiHelper settings;
    public final View overlayView;
    public final View topView;
    public final View middleView;
    public final View bottomView;

    public ClickToggleListener(Object target, MultiHelper settings, View overlayView, View topView, View middleView, View bottomView, int type) {
        this.type = type;
        this.target = target;
        this.settings = settings;
        this.overlayView = overlayView;
        this.topView = topView;
        this.middleView = middleView;
        this.bottomView = bottomView;
    }

    @Override
    public final void onClick(View ignoredView) {
        // overlayView is cast to ImageView for type 0 and to TextView otherwise, so a view of the
        // wrong kind throws ClassCastException on click. The clicked view itself is ignored.
        View view = this.overlayView;
        MultiHelper settings = this.settings;
        Object target = this.target;
        View top = this.topView;
        View middle = this.middleView;
        View bottom = this.bottomView;
        switch (this.type) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) target;
                // Without premium nothing is toggled or saved; only the premium prompt appears,
                // titled with the clock overlay string.
                if (!preferencesFragment.premiumUnlocked) {
                    preferencesFragment.showPremiumRequired(preferencesFragment.getString(R.string.player_clock_overlay_title));
                    return;
                } else {
                    boolean z = !settings.isPlayerClockOverlayEnabled();
                    // The new value is saved before the UI changes, so the icon and the top,
                    // middle and bottom views reflect the stored state.
                    settings.setPlayerClockOverlayEnabled(z);
                    PreferencesFragment.setIconVisible((ImageView) view, z);
                    preferencesFragment.setViewsVisibleAnimated(z, true, top, middle, bottom);
                    return;
                }
            default:
                String[] keywords = VideoPlayerActivity.FORCED_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                videoPlayerActivity.getClass();
                // Same save-first order. The player then applies the overlay, animates the three
                // views to the new state, and finally schedules its controls to hide.
                boolean z = !settings.isPlayerClockOverlayEnabled();
                settings.setPlayerClockOverlayEnabled(z);
                videoPlayerActivity.setOptionState((TextView) view, z);
                videoPlayerActivity.applyClockOverlay();
                videoPlayerActivity.animateViews(z, true, top, middle, bottom);
                videoPlayerActivity.scheduleControlsHide();
                return;
        }
    }
}
