package androidx.leanback.app;

import android.view.View;
import android.view.ViewTreeObserver;

/** One-shot pre-draw hook: unregisters itself, then runs the task before the first frame. */
public final class f_2 implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Runnable task;

    public f_2(View view, Runnable task) {
        this.view = view;
        this.task = task;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        task.run();
        return true;
    }
}
