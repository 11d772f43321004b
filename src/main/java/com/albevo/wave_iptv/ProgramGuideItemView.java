package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apollogroup.tvplayer.R;

import app.ui.GuideUtils;
import app.ui.ProgramEntry;

/**
 * One programme cell of the guide (layout programguide_item_program_container): its title and a
 * progress bar showing how much of the programme has played. T is the programme type it shows.
 */
public class ProgramGuideItemView<T> extends FrameLayout {
    /** Entry shown by the cell (programme or gap). */
    public ProgramEntry schedule;
    /** Programme object bound to the cell, null once recycled. */
    public Object programItem;
    public ProgramGuideTitleView titleView;
    public ProgressBar progressBar;
    /** Vertical padding (px) added around the title line to get the cell height. */
    public int heightPadding;
    /** Title padding wanted by the layout (px). */
    public int titlePaddingStart;
    public int titlePaddingTop;
    public int titlePaddingEnd;
    public int titlePaddingBottom;
    /** True while the title padding is being changed (layout suppressed). */
    public boolean isAdjustingPadding;
    /** The programme starts after the time of the last bind. */
    public boolean isUpcoming;
    /** Width (px) of the first two characters of the title, kept visible when the cell scrolls off. */
    public int titlePrefixWidth;

    public ProgramGuideItemView(Context context) {
        this(context, null);
    }

    public ProgramGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.programguide_item_title);
        progressBar = findViewById(R.id.programguide_item_progress);
        titlePaddingStart = titleView.getPaddingStart();
        titlePaddingTop = titleView.getPaddingTop();
        titlePaddingEnd = titleView.getPaddingEnd();
        titlePaddingBottom = titleView.getPaddingBottom();
        heightPadding = getPaddingTop();
    }

    /** Shows how far the programme has played at {@code now}; hidden before its start and after its end. */
    public void updateProgress(long now) {
        if (schedule == null || progressBar == null) {
            return;
        }
        long start = schedule.getStartTime();
        long end = schedule.getEndTime();
        if (now < start || now >= end) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(GuideUtils.widthBetween(start, now));
        }
    }

    /** Clock tick: upcoming state and progress follow the time {@code now}. */
    public void updateTime(long now) {
        if (schedule == null) {
            return;
        }
        boolean upcoming = schedule.getStartTime() > now;
        if (upcoming != isUpcoming) {
            isUpcoming = upcoming;
            refreshDrawableState();
        }
        updateProgress(now);
    }

    /**
     * Keeps the start of the title in sight when the cell begins left of the row's edge: the title
     * is shifted right by the hidden part, leaving at least titlePrefixWidth of it shown.
     */
    public void updateTitleLayout() {
        if (titleView == null) {
            return;
        }
        int left = getLeft();
        int shift = 0;
        if (left < 0) {
            int room = getWidth() - titlePrefixWidth - titlePaddingStart - titlePaddingEnd;
            shift = Math.max(0, Math.min(-left, room));
        }
        titleView.setTranslationX(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -shift : shift);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTitleLayout();
    }
}
