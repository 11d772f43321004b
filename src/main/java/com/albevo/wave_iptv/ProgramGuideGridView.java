package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

/** Vertical grid of the guide: one row per channel. */
public class ProgramGuideGridView extends VerticalGridView {
    public ProgramGuideGridView(Context context) {
        this(context, null);
    }

    public ProgramGuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
