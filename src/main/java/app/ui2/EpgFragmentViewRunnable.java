/*
 * Each action works on one view of EditEpgSourceDialogFragment and can be posted to run after the
 * current UI pass. Every branch checks its precondition when it runs: a context, an attached view,
 * an added fragment, or a still-unfocused view. By then the fragment or view may be gone, or focus
 * may have moved.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

// kind 0: focus the view and show the soft keyboard; kind 1: report lost focus; otherwise: request focus
public final class EpgFragmentViewRunnable implements Runnable {
    public final int kind;
    public final EditEpgSourceDialogFragment fragment;
    public final View view;

    public EpgFragmentViewRunnable(EditEpgSourceDialogFragment fragment, View view, int ii) {
        this.kind = ii;
        this.fragment = fragment;
        this.view = view;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                showKeyboard();
                break;
            case 1:
                notifyFocusLost();
                break;
            default:
                run2();
                break;
        }


    }

    private void run2() {
        // All three checks must pass. A fragment no longer added, a detached view, or a
        // non-focusable view turns the request into a no-op.
        if (this.fragment.isAdded() && this.view.isAttachedToWindow() && this.view.isFocusable()) {

                this.view.requestFocus();

        }
    }

    private void notifyFocusLost(){{
        View view2 = view;

        // Loss of focus is reported only if the view still lacks focus when this runs, so a view
        // that regained focus in the meantime is not reported.
        if (!view2.isFocused()) {
            View view3 = view2;

            this.fragment.onFieldFocusChanged(view3, false);
            return;
        }
        return;
    }}

    private void showKeyboard(){
        {
            EditEpgSourceDialogFragment epgSourceDialogFragment = this.fragment;
            // Without a context the input method service cannot be looked up, so nothing happens.
            if (epgSourceDialogFragment.getContext() == null) return;
            View view2 = this.view;
            if (view2.isAttachedToWindow()) {

                if (!view2.isFocused()) {
                    view2.requestFocus();
                }

                if (view2 instanceof TextView) {
                    ((TextView) view2).setCursorVisible(true);
                    if (view2 instanceof EditText) {
                        EditText editText = (EditText) view2;
                        if (editText.getText() != null) {
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
                // The keyboard is requested twice: first through InputMethodManager, then through
                // the insets controller of the dialog's window. The second request is skipped when
                // the fragment has no dialog or window.
                InputMethodManager inputMethodManager = (InputMethodManager) epgSourceDialogFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view2, 0);
                }
                Window window = epgSourceDialogFragment.getDialog() != null ? epgSourceDialogFragment.getDialog().getWindow() : null;
                if (window != null) {
                    new androidx.core.view.WindowInsetsControllerCompat(window, view2).show(androidx.core.view.WindowInsetsCompat.Type.ime());
                }
            }
            return;
        }
    }

}
