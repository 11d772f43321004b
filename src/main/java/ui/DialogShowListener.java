package ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import app.dialog.AppDialog;

/**
 * Kind 0: a transparent settings dialog: clear window background, then the caller's listener.
 * Kind 1: a playlist settings dialog: the caller's listener only.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object target;
    public final DialogInterface.OnShowListener delegate;
    public final int kind;

    public DialogShowListener(AppDialog dialog, DialogInterface.OnShowListener delegate, int kind) {
        this.target = dialog;
        this.delegate = delegate;
        this.kind = kind;
    }

    public DialogShowListener(Object target, int kind) {
        this.target = target;
        this.delegate = null;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (kind == 0) {
            Window window = ((AppDialog) target).getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (delegate != null) {
            delegate.onShow(dialog);
        }
    }
}
