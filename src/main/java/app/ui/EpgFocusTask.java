/*
 * Deferred focus steps for views in the EPG channel-assignment editor, run later as a Runnable.
 * Kind 0 focuses the view and asks for the on-screen keyboard. Kind 1 passes focus handling to the
 * fragment's requestInputFocus. Any other kind just focuses the view. Each branch checks state
 * first, because by the time it runs the view may be detached or the fragment removed.
 */
package app.ui;

import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;

public final class EpgFocusTask
implements Runnable {
    public final View view;
    public final EpgChannelAssignmentEditorFragment fragment;
    public final int kind;

    public EpgFocusTask(EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment, View view, int n) {
        this.kind = n;
        this.fragment = epgChannelAssignmentEditorFragment;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                epgChannelAssignmentEditorFragment.getClass();
                View view = this.view;
                if (view.isAttachedToWindow()) {
                    if (!view.isFocused()) {
                        view.requestFocus();
                    }
                    // The keyboard is requested in two ways: through InputMethodManager, and
                    // through the window insets controller. The second is tried only while the
                    // fragment is added and its activity has a window.
                    InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(view, 0);
                    }
                    if (epgChannelAssignmentEditorFragment.isAdded() && epgChannelAssignmentEditorFragment.getActivity() != null && epgChannelAssignmentEditorFragment.getActivity().getWindow() != null) {
                        Window window = epgChannelAssignmentEditorFragment.getActivity().getWindow();
                        new androidx.core.view.WindowInsetsControllerCompat(window, view).show(androidx.core.view.WindowInsetsCompat.Type.ime());
                        break;
                    }
                }
                break;
            }
            case 1: {
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                epgChannelAssignmentEditorFragment.getClass();
                View view = this.view;
                // Nothing to do if the view already has focus; otherwise the fragment handles it,
                // with false as the second argument.
                if (view.isFocused()) break;
                epgChannelAssignmentEditorFragment.requestInputFocus(view, false);
                break;
            }
            default: {
                EpgChannelAssignmentEditorFragment epgChannelAssignmentEditorFragment = this.fragment;
                if (!epgChannelAssignmentEditorFragment.isAdded()) break;
                View view = this.view;
                // Focus is requested only on a view that is attached and focusable, and only while
                // the fragment is added.
                if (!view.isAttachedToWindow() || !view.isFocusable()) break;
                view.requestFocus();
            }
        }
    }
}
