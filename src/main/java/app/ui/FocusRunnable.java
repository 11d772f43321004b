package app.ui;

import android.view.View;

/**
 * Posted focus request. Kind 0: the given view takes the focus once it is laid out.
 */
public final class FocusRunnable implements Runnable {

    public final View view;
    public final int kind;

    public FocusRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            showImportProgress();
            return;
        }
        view.requestFocus();
    }

    // Kind 1: progress of one content type in the onboarding loading modal (view): the bar shows
    // current of total, the message names the type with the count.
    public android.app.Activity activity;
    public String status;
    public int total;
    public int current;
    public boolean completed;

    public FocusRunnable(android.app.Activity activity, String status, View modal, int total, int current, boolean completed, int kind) {
        this(modal, kind);
        this.activity = activity;
        this.status = status;
        this.total = total;
        this.current = current;
        this.completed = completed;
    }

    private void showImportProgress() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        android.widget.ProgressBar bar = view.findViewById(com.apollogroup.tvplayer.R.id.progressBar);
        if (bar != null) {
            bar.setIndeterminate(total <= 0 && !completed);
            if (total > 0) {
                bar.setMax(total);
                bar.setProgress(completed ? total : Math.min(current, total));
            }
        }
        android.widget.TextView message = view.findViewById(com.apollogroup.tvplayer.R.id.loadingMessage);
        if (message != null) {
            message.setText(total > 0 ? status + " " + Math.min(current, total) + "/" + total : status + " " + current);
        }
    }
}
