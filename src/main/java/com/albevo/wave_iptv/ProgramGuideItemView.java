package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** One programme cell of the guide; T is the programme type it shows. */
public class ProgramGuideItemView<T> extends FrameLayout {
    public ProgramGuideItemView(Context context) {
        this(context, null);
    }

    public ProgramGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
