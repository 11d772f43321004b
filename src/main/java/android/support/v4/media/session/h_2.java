package android.support.v4.media.session;

import android.app.Activity;
import android.app.AlertDialog;

import app.ui.DialogConfig;

/**
 * Shared UI state and helpers: the last known network state (networkConnected) and the warning/confirmation
 * dialog built from a config (showDialog).
 */
public final class h_2 {

    /** Network state last seen by SplashActivity.isNetworkConnected (or passed to the films screen). */
    public static boolean networkConnected;

    private h_2() {
    }

    /** Shows a dialog: icon, title, message, a positive button running positiveAction, a negative one running negativeAction. */
    public static void showDialog(Activity activity, DialogConfig config) {
        show(activity, config.icon, config.title, config.message, config.positiveText, config.positiveAction,
                config.negativeText, config.negativeAction, config.cancelable);
    }

    private static void show(Activity activity, int icon, CharSequence title, CharSequence message,
                             CharSequence positiveText, Object positiveAction, CharSequence negativeText,
                             Object negativeAction, boolean cancelable) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (icon != 0) builder.setIcon(icon);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveAction instanceof Runnable) ((Runnable) positiveAction).run();
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (negativeAction instanceof Runnable) ((Runnable) negativeAction).run();
            });
        }
        builder.show();
    }

    /**
     * The same dialog described by the merged holder AssetStreamTask: executor = icon, path =
     * title, payload = message, onConfirm = positive text, onDismiss = positive action, result =
     * negative text, active = cancelable. Callers that set errorHandler (playlist deletion, EPG
     * purge) hold the message there and the positive text in payload.
     */
    public static void showDialog(Activity activity, app.ui2.AssetStreamTask task) {
        Object message = task.errorHandler != null ? task.errorHandler : task.payload;
        Object positive = task.errorHandler != null ? task.payload : task.onConfirm;
        show(activity, task.executor instanceof Integer ? (Integer) task.executor : 0, task.path,
                message != null ? message.toString() : null,
                positive != null ? positive.toString() : null, (Runnable) task.onDismiss,
                task.result != null ? task.result.toString() : null, null, task.active);
    }
}
