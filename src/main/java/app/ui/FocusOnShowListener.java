package app.ui;

import android.content.DialogInterface;
import android.view.View;

// Clase de uso múltiple: kinds 4 and 7 both give the dialog's button the focus once it shows.
public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final View view;
    public final int kind;

    public FocusOnShowListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        view.requestFocus();
    }
}
