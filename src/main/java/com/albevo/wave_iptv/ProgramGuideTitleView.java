package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Title of a guide cell; its layout requests can be held back while several properties change. */
public class ProgramGuideTitleView extends AppCompatTextView {
    private boolean suppressLayout;

    public ProgramGuideTitleView(Context context) {
        this(context, null);
    }

    public ProgramGuideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While true, requestLayout is not passed up; the caller lays the view out afterwards. */
    public void setSuppressLayout(boolean suppress) {
        suppressLayout = suppress;
    }

    @Override
    public void requestLayout() {
        if (suppressLayout) {
            forceLayout();
            return;
        }
        super.requestLayout();
    }
}
