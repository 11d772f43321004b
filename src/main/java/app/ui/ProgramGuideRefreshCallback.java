package app.ui;

import android.view.View;

import app.util.GuideRefreshListener;

import com.albevo.wave_iptv.ProgramGuideFragment;

/**
 * {@link GuideRefreshListener} du guide EPG : à chaque rafraîchissement, poste une tâche de
 * défilement sur la vue du fragment si elle existe.
 */
public final class ProgramGuideRefreshCallback implements GuideRefreshListener {

    public final ProgramGuideFragment fragment;

    public ProgramGuideRefreshCallback(ProgramGuideFragment programGuideFragment) {
        this.fragment = programGuideFragment;
    }

    @Override
    public final void onTimeZoneChanged() {
        ProgramGuideFragment programGuideFragment = this.fragment;
        // getView() is null before the view exists or after it is destroyed, and refreshes are
        // then dropped. Posting defers the scroll past the current pass.
        View view = programGuideFragment.getView();
        if (view != null) {
            view.post(new GuideScrollRunnable(programGuideFragment, 3));
        }
    }
}
