package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.apollogroup.tvplayer.R;

import app.dialog.AlertDialogBuilder;
import androidx.core.content.ContextCompat;
import app.dialog.AppDialog;
import app.theme.ThemedContext;
import app.ui.AlertDialogStyler;
import app.ui.DialogDismissHandler;
import app.ui.DialogShowHandler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DialogUtils {

    private static final int MAX_FOCUS_RETRY = 6;

    /**
     * Maps each dialog to the view that had focus when it was set up. Weak keys let an entry drop
     * once its dialog is collected. The wrapper synchronizes single calls only.
     */
    public static final Map<Dialog, ViewRef> dialogViewRefs =
            Collections.synchronizedMap(new WeakHashMap<Dialog, ViewRef>());

    /**
     * Usable only if focusable, shown, enabled and attached. A non-Activity context passes the
     * last check; an Activity context must not be destroyed.
     */
    public static boolean isViewUsable(View v) {
        if (v == null || !v.isFocusable() || !v.isShown() || !v.isEnabled()) return false;
        if (!v.isAttachedToWindow()) return false;
        Context ctx = v.getContext();
        return !(ctx instanceof Activity) || !((Activity) ctx).isDestroyed();
    }

    public static void styleButton(Button button) {
        Context ctx = button.getContext();

        // background: clone of drawable to avoid sharing state
        Drawable bg = ContextCompat.getDrawable(ctx, R.drawable.action_button_background);
        // mutate() on a new drawable gives this button its own state, so changes here do not reach
        // other users of the resource.
        button.setBackground(bg != null ? bg.getConstantState().newDrawable().mutate() : null);

        // no tint / no ALL CAPS / no elevation animation
        button.setBackgroundTintList(null);
        button.setAllCaps(false);
        button.setStateListAnimator(null);

        // text
        button.setTextColor(ContextCompat.getColor(ctx, android.R.color.white));

        // compact size; minH/minW = 0
        button.setMinHeight(0);
        // TextView and View keep separate minimums and the larger applies, so both must be zeroed.
        button.setMinimumHeight(0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);

        float d      = ctx.getResources().getDisplayMetrics().density;
        // Padding is in dp. At density 2.0, 16 dp becomes 32 px horizontally and 8 dp becomes 16
        // px vertically.
        int padH     = Math.round(16f * d);
        int padV     = Math.round( 8f * d);
        button.setPadding(padH, padV, padH, padV);

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
    }

    /**
     * Prepares a dialog so that the window is NOT_FOCUSABLE while it finishes
     * initializing (prevents focus from jumping to views we don't want focused yet).
     * The dialog becomes interactable once its view is shown and focus is granted.
     */
    public static void setupAlertDialog(AppDialog dialog, DialogInterface.OnShowListener onShow) {
        // Record the focused view before the dialog can take focus.
        dialogViewRefs.put(dialog, getFocusedViewRef(dialog.getContext()));
        Window window = dialog.getWindow();
        if (window != null) {
            // Not focusable and fully transparent until retryFocus clears the flag and restores
            // alpha 1.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            View decorView = window.getDecorView();
            if (decorView != null) decorView.setAlpha(0f);
        }
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_dialog_window_background);
        dialog.setOnShowListener(new AlertDialogStyler(dialog, onShow, 1));
        // A dismiss handler is always installed, even with no delegate.
        setDismissListener(dialog, null);
    }

    public static void setupDialog(Dialog dialog, final DialogInterface.OnShowListener delegate) {
        dialogViewRefs.put(dialog, getFocusedViewRef(dialog.getContext()));
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            View decorView = window.getDecorView();
            if (decorView != null) decorView.setAlpha(0f);
        }
        dialog.setOnShowListener(new DialogShowHandler(delegate, dialog, 11));
        setDismissListener(dialog, null);
    }

    /**
     * Walks up the context chain to find the enclosing Activity,
     * then captures a WeakReference to its currently focused view.
     */
    public static ViewRef getFocusedViewRef(Context ctx) {
        Activity a = null;
        Context scan = ctx;
        while (!(scan instanceof ContextWrapper)) {
            if (scan instanceof Activity) a = (Activity) scan;
            break;
        }
        if (a == null) {
            // Unwrap base contexts until an Activity appears. A chain with no Activity ends at a
            // non-wrapper context.
            while (scan instanceof ContextWrapper) {
                if (scan instanceof Activity) { a = (Activity) scan; break; }
                scan = ((ContextWrapper) scan).getBaseContext();
            }
        }
        // With no Activity or no focused view, the ViewRef holds a null reference.
        View focused = (a != null) ? a.getCurrentFocus() : null;
        return new ViewRef(focused);
    }

    /** Creates an alert dialog builder themed with AppTheme. */
    public static AlertDialogBuilder createAlertBuilder(Context context) {
        Context ctx = new ThemedContext(context, R.style.AppTheme);
        return new AlertDialogBuilder(ctx);
    }

    public static AppDialog createAndSetupDialog(AlertDialogBuilder builder,
                                                  final DialogInterface.OnShowListener onShow) {
        AppDialog dialog = builder.create();
        // Setup runs after create(), because it needs the dialog's window.
        setupAlertDialog(dialog, onShow);
        return dialog;
    }

    /**
     * Waits (up to {@link #MAX_FOCUS_RETRY} animation frames) for a view inside the
     * dialog to take focus, then clears FLAG_NOT_FOCUSABLE, focuses the decor view if
     * nothing inside is focused, and makes the dialog visible.
     */
    public static void retryFocus(Dialog dialog, final int attempt) {
        final Window window = dialog.getWindow();
        final View decorView = window != null ? window.getDecorView() : null;
        // A retry that is still pending after dismiss does nothing.
        if (window == null || decorView == null || !dialog.isShowing()) return;
        View focused = decorView.findFocus();
        // Focus on the decor view itself counts as none. Starting from attempt 0, up to six frames
        // are waited before going on at attempt 6.
        if ((focused == null || focused == decorView) && attempt < MAX_FOCUS_RETRY) {
            decorView.postOnAnimation(() -> retryFocus(dialog, attempt + 1));
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // When the wait runs out with nothing inside focused, the decor view takes focus.
        if (focused == null || focused == decorView) decorView.requestFocus();
        // The dialog becomes visible only after it can take focus.
        decorView.setAlpha(1f);
    }

    public static void setDismissListener(Dialog dialog,
                                           final DialogInterface.OnDismissListener delegate) {
        dialog.setOnDismissListener(new DialogDismissHandler(dialog, delegate, 6));
    }
}
