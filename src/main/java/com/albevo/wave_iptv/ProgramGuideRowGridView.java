package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.HorizontalGridView;

/** Horizontal grid of one channel's programmes in the guide. */
public class ProgramGuideRowGridView extends HorizontalGridView {
    public ProgramGuideRowGridView(Context context) {
        this(context, null);
    }

    public ProgramGuideRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Once laid out, the row's cell on air now takes the focus (the first cell when none is shown). */
    public static void jumpToLiveAsync(ProgramGuideRowGridView row) {
        row.post(() -> {
            long now = System.currentTimeMillis();
            for (int i = 0; i < row.getChildCount(); i++) {
                android.view.View child = row.getChildAt(i);
                if (child instanceof ProgramGuideItemView) {
                    app.ui.ProgramEntry schedule = ((ProgramGuideItemView<?>) child).schedule;
                    if (schedule != null && now >= schedule.getStartTime() && now < schedule.getEndTime()) {
                        child.requestFocus();
                        return;
                    }
                }
            }
            row.scrollToPosition(0);
        });
    }
}
