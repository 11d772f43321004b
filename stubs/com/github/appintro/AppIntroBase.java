// Stand-in for AppIntro 6 com.github.appintro.AppIntroBase (not served): slides in a ViewPager2,
// with skip / next / done buttons under the ids R.id.skip, R.id.next, R.id.done.
package com.github.appintro;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intro screen in code: a ViewPager2 of the added slide fragments fills the screen
 * under a bottom bar of plain text Skip, Next and Done buttons around a row of dot views. Each
 * page change, colour change or skip setting reruns updateButtons, which shows Done only on the
 * last slide and redraws every dot.
 */
public abstract class AppIntroBase extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager2 pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private LinearLayout indicator;
    private int selectedIndicatorColor = 0xFFFFFFFF;
    private int unselectedIndicatorColor = 0x80FFFFFF;
    private boolean skipButtonEnabled = true;
    private boolean systemBackButtonLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        // AppIntro's pager (a ViewPager) lets a slide's views take the focus first; ViewPager2's RecyclerView keeps it
        // itself (before descendants), filling the screen, so that no arrow key finds a view next to it.
        ((android.view.ViewGroup) pager.getChildAt(0)).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return slides.get(position);
            }

            @Override
            public int getItemCount() {
                return slides.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
                AppIntroBase.this.onPageSelected(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = button(R.id.skip, "Skip");
        nextButton = button(R.id.next, "Next");
        doneButton = button(R.id.done, "Done");
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(nextButton);
        bar.addView(doneButton);
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        nextButton.setOnClickListener(v -> goToNextSlide());
        doneButton.setOnClickListener(v -> onDonePressed(currentSlide()));
        setContentView(root);
        updateButtons();
    }

    private Button button(int id, String text) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        return b;
    }

    private Fragment currentSlide() {
        int i = pager.getCurrentItem();
        return i < slides.size() ? slides.get(i) : null;
    }

    private void updateButtons() {
        int i = pager.getCurrentItem();
        boolean last = i >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        for (int s = 0; s < slides.size(); s++) {
            View dot = new View(this);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(s == i ? selectedIndicatorColor : unselectedIndicatorColor);
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
            lp.setMargins(6, 0, 6, 0);
            indicator.addView(dot, lp);
        }
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        if (pager != null) {
            pager.getAdapter().notifyItemInserted(slides.size() - 1);
            updateButtons();
        }
    }

    public void goToNextSlide() {
        if (pager.getCurrentItem() < slides.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void goToPreviousSlide() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateButtons();
    }

    public void setSkipButtonEnabled(boolean enabled) {
        skipButtonEnabled = enabled;
        updateButtons();
    }

    public void setSwipeLock(boolean lock) {
        pager.setUserInputEnabled(!lock);
    }

    public void setSystemBackButtonLocked(boolean locked) {
        systemBackButtonLocked = locked;
    }

    /**
     * The flag is ignored here, unlike AppIntro, where turning vibration on makes button presses
     * vibrate briefly.
     */
    public void setVibrate(boolean vibrate) {
    }

    @Override
    public void onBackPressed() {
        if (systemBackButtonLocked) {
            return;
        }
        if (pager.getCurrentItem() > 0) {
            goToPreviousSlide();
        } else {
            super.onBackPressed();
        }
    }

    protected void onPageSelected(int position) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }
}
