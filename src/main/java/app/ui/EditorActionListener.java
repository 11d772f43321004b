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
<<<<<<< HEAD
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
=======
        boolean done = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        if (!done) {
            return false;
        }
        switch (kind) {
            case 0: {
                AddEditProfileActivity activity = (AddEditProfileActivity) target;
                activity.hideKeyboard();
                if (activity.avatarList != null) {
                    activity.avatarList.requestFocus();
                }
                return true;
            }
            case 5:
                ((SubscriptionActivity) target).redeemFireCode();
                return true;
            default:
                return false;
>>>>>>> h8
        }
    }
}


import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kind 0: the profile name field (done closes the keyboard and moves on to the avatars).
// Kind 5: the access-code field of SubscriptionActivity (done redeems the code).
// Kinds 1, 2 and 6 (playlist, EPG assignment and EPG source fields) come with their screens.
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Object target;
    public final int kind;

    public EditorActionListener(Object target, int kind) {
        this.target = target;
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

        boolean done = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
        if (!done) {
            return false;
        }
        switch (kind) {
            case 0: {
                AddEditProfileActivity activity = (AddEditProfileActivity) target;
                activity.hideKeyboard();
                if (activity.avatarList != null) {
                    activity.avatarList.requestFocus();
                }
                return true;
            }
            case 5:
                ((SubscriptionActivity) target).redeemFireCode();
                return true;
            default:
                return false;
        }
    }
}
