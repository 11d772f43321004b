package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/**
 * Page-change callback chosen by kind; b is the screen it updates. Kind 3: the trial walkthrough
 * (current page, indicators and next-button label follow the selected page).
 */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final Object b;
    public final int kind;

    public b_2(Object b, int kind) {
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (kind == 3) {
            PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) b;
            activity.currentPage = position;
            activity.updateIndicators();
            activity.updateNextButton();
        }
    }
}
