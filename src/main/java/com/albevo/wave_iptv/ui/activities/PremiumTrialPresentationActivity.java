/*
 * Shows a three-step trial walkthrough in a ViewPager2, with next and cancel buttons and three
 * indicator views. onCreate binds the views, observes two view-model streams with
 * PremiumTrialObserver instances told apart by an index, and attaches the pager adapter, the
 * page-change callback and the listeners. currentPage is shared state: updateIndicators and
 * updateNextButton both read it. They must run only after the views are bound.
 */
package com.albevo.wave_iptv.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.adapter.b_2;
import androidx.viewpager2.widget.ViewPager2;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.viewmodels.PremiumTrialViewModel;

import app.ui.KeyEventHandler;
import app.ui.DelayedAction;

import app.customgroup.PremiumTrialObserver;
import app.customgroup.PremiumTrialClickListener;
import app.customgroup.TrialPagerAdapter;

import androidx.lifecycle.ViewModelProvider;

public class PremiumTrialPresentationActivity extends BaseActivity {

    public PremiumTrialViewModel viewModel;
    public ViewPager2 viewPager;
    public Button nextButton;
    public Button cancelButton;
    public View firstIndicator;
    public View secondIndicator;
    public View thirdIndicator;
    /**
     * Starts at 0, so the first render activates the first indicator and shows the next label.
     */
    public int currentPage = INITIAL_PAGE;

    public static final int INITIAL_PAGE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_trial_presentation);

        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btnNext);
        cancelButton = findViewById(R.id.btnCancel);
        firstIndicator = findViewById(R.id.indicator1);
        secondIndicator = findViewById(R.id.indicator2);
        thirdIndicator = findViewById(R.id.indicator3);

        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = (PremiumTrialViewModel) new ViewModelProvider(this).get(PremiumTrialViewModel.class);
        viewModel.trialState.observe(this, new PremiumTrialObserver(this, 0));
        viewModel.navigationEvent.observe(this, new PremiumTrialObserver(this, 1));

        TrialPagerAdapter pagerAdapter = new TrialPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // Keeps pages up to three positions on either side of the current one alive, so nearby
        // pages are not rebuilt while paging.
        viewPager.setOffscreenPageLimit(3);

        viewPager.registerOnPageChangeCallback(new b_2(this, 3));

        nextButton.setOnClickListener(new PremiumTrialClickListener(this, 0));
        cancelButton.setOnClickListener(new PremiumTrialClickListener(this, 1));

        viewPager.setOnKeyListener(new KeyEventHandler(this, 22));

        // Called after findViewById and listener setup, because both methods dereference the bound
        // views.
        updateIndicators();
        updateNextButton();
    }

    /**
     * Index of the last page, which matches the third indicator; updateNextButton compares
     * currentPage against it.
     */
    private static final int MAX_PAGE = 2;


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the walkthrough outright and consumes the event; every other key takes the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates the text of the next button based on the current page.
     */
    public final void updateNextButton() {
        // For example, currentPage 2 shows the start label, while 0 or 1 shows the next label.
        if (currentPage == MAX_PAGE) {
            nextButton.setText(getString(R.string.trial_start_button));
        } else {
            nextButton.setText(getString(R.string.trial_next_button));
        }
        // Posting queues the action on the UI thread to run after this call returns, rather than
        // inside it.
        nextButton.post(new DelayedAction(this, 27));
    }

    /**
     * Clearing every indicator first leaves exactly one active. A currentPage outside 0–2 matches
     * no case and leaves all three inactive.
     */
    public final void updateIndicators() {
        // First, set all indicators to inactive background
        firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_inactive);
        
        // Then set the active one based on current page
        switch (currentPage) {
            case 0:
                firstIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 1:
                secondIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
            case 2:
                thirdIndicator.setBackgroundResource(R.drawable.trial_progress_indicator_active);
                break;
        }
    }
}
