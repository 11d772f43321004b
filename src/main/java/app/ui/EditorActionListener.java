package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * "Done" key of the keyboard on a text field, selected by kind. Every kind closes the keyboard;
 * kind 3 (channel search of the EPG assignment list) applies the search typed, kind 5 (code field
 * of the subscription screen) redeems the code, and the other kinds (profile name 0, playlist
 * field 1, EPG editor field 2, EPG source field 6) move the focus to the next control.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Object owner;
    public final int kind;

    public EditorActionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (!enter && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (kind) {
            case 3:
                ((EpgChannelAssignmentListFragment) owner).applyFilter(view.getText() != null ? view.getText().toString() : "");
                return true;
            case 5:
                ((SubscriptionActivity) owner).redeemFireCode();
                return true;
            default:
                View next = view.focusSearch(View.FOCUS_DOWN);
                if (next != null) {
                    next.requestFocus();
                }
                return true;
        }
    }
}
