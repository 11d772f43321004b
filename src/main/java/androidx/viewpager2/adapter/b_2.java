package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/** Page-change callback of a screen (b); kind 3: the premium trial pages follow the selected page. */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final Object b;
    public final int a;

    public b_2(Object b, int kind) {
        this.b = b;
        this.a = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (this.a == 3) {
            PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) this.b;
            activity.currentPage = position;
            activity.updateIndicators();
            activity.updateNextButton();
        }
    }
}
