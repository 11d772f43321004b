package app.ui;

import com.albevo.wave_iptv.ProgramGuideFragment;

/**
 * Deferred scroll steps of the program guide, selected by kind. Kind 3: the time zone changed, so
 * the day shown gets its window again in the new zone and the guide scrolls back to now.
 */
public final class GuideScrollRunnable implements Runnable {
    public final ProgramGuideFragment fragment;
    public final int kind;

    public GuideScrollRunnable(ProgramGuideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            if (!fragment.isAdded()) {
                return;
            }
            fragment.programCache.setDay(fragment.displayedDate);
            fragment.updateCurrentTime(System.currentTimeMillis());
            fragment.programCache.notifyListeners();
            if (fragment.timelineRow != null) {
                fragment.timelineRow.scrollTo(GuideUtils.widthBetween(fragment.programCache.getStartTime(), System.currentTimeMillis()), false);
            }
            ProgramGuideFragment.onProgramGridScrolled(fragment);
        }
    }
}
