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
}
