package app.ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Gives the focus to a view once the screen settled: kind 1 checks the default focus view still
 * has it, kind 2 is the fallback after a return from a details screen. A view that is gone or
 * hidden hands the focus to the grid.
 */
public final class ResumeCallback implements Runnable {
    public final FilmsActivity activity;
    public final View view;
    public final int kind;

    public ResumeCallback(FilmsActivity activity, View view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (kind == 1 && view.hasFocus()) return;
        if (view.isAttachedToWindow() && view.isShown() && view.requestFocus()) return;
        if (activity.recyclerView != null) activity.recyclerView.requestFocus();
    }
}
