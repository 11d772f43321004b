package app.ui;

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
