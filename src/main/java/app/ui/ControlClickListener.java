/*
 * Click handler that serves two unrelated controls, chosen by the constructor through kind. Kind 0
 * flips a shared on/off flag on the video player, updates the linked views through
 * VideoPlayerActivity_TV.updateToggleState, and moves focus. Kind 1 checks the two fields of a PIN
 * dialog and, when they pass, disables the button and asks PinStore to save the PIN. The Android
 * views and objects passed in are kept in the KeyEvent.Callback, View and Object fields, and each
 * branch casts them back.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppUtils;
import app.ui2.PinStore;
import app.dialog.AppDialog;

public final class ControlClickListener implements View.OnClickListener {

    public final int kind;
    public final KeyEvent.Callback target;
    /**
     * A one-element array owned by the creator. Writing element 0 here lets the creator and later
     * clicks see the current state.
     */
    public final boolean flags[];
    public final KeyEvent.Callback nextFocus;
    public final KeyEvent.Callback callback;
    public final View secondField;
    public final View button;
    public final Object session;
    public ControlClickListener(VideoPlayerActivity_TV videoplayeractivity_tv, boolean aflag[], View view, View view1, View view2, View view3, Switch switch1)
    {
        kind = 0;
        target = videoplayeractivity_tv;
        flags = aflag;
        secondField = view;
        nextFocus = view1;
        button = view2;
        session = view3;
        callback = switch1;
    }

    public ControlClickListener(EditText edittext, EditText edittext1, FragmentActivity fragmentactivity, Button button1, boolean aflag[], PinStore pinstore, AppDialog appdialog)
    {
        kind = 1;
        target = edittext;
        secondField = edittext1;
        nextFocus = fragmentactivity;
        button = button1;
        flags = aflag;
        session = pinstore;
        callback = appdialog;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        KeyEvent.Callback callback1 = nextFocus;
        boolean aflag[] = flags;
        KeyEvent.Callback callback2 = callback;
        Object obj1 = session;
        switch (kind) {
        // Any kind other than 0 runs the PIN branch.
        case 1: // '\001'
        default:
            EditText edittext = (EditText) obj;
            String s = edittext.getText() == null ? "" : androidx.media3.exoplayer.audio.m_2.g(edittext);
            EditText edittext1 = (EditText) secondField;
            String s1 = edittext1.getText() == null ? "" : androidx.media3.exoplayer.audio.m_2.g(edittext1);
            FragmentActivity fragmentactivity = (FragmentActivity) callback1;
            // Checks run in a fixed order: empty, shorter than 4, then not equal to the confirm
            // field. For example, "12" gets the too-short error on the first field, while "1234"
            // against "1235" gets the mismatch error on the second field.
            if (s.isEmpty())
                edittext.setError(fragmentactivity.getString(R.string.error_pin_required));
            else
            if (s.length() < 4)
            {
                edittext.setError(fragmentactivity.getString(R.string.error_pin_too_short));
                AppUtils.makeToast(fragmentactivity, fragmentactivity.getString(R.string.error_pin_too_short), 0).show();
            } else
            if (!s.equals(s1))
            {
                edittext1.setError(fragmentactivity.getString(R.string.error_pin_mismatch));
                AppUtils.makeToast(fragmentactivity, fragmentactivity.getString(R.string.error_pin_mismatch), 0).show();
            } else
            {
                Button button2 = (Button) button;
                // The button is disabled and the shared flag is set before savePin is called.
                // savePin receives a ClickRunnable built from both fields and the dialog, together
                // with the button and the PIN.
                button2.setEnabled(false);
                aflag[0] = true;
                ClickRunnable dispatchtask = new ClickRunnable(edittext, edittext1, (AppDialog) callback2, 11);
                ((PinStore) obj1).savePin(dispatchtask, button2, s);
            }
            return;

        // Kind 0 breaks out of the switch to the toggle code below.
        case 0: // '\0'
            break;
        }
        int ai[] = VideoPlayerActivity_TV.hiddenControlIds;
        ((VideoPlayerActivity_TV) obj).getClass();
        boolean aflag1[] = aflag;
        // The flag is inverted in place, so updateToggleState and the focus choice both see the
        // new value.
        aflag1[0] = !aflag1[0];
        VideoPlayerActivity_TV.updateToggleState(secondField, (View) callback1, aflag1[0], button, (View) obj1, (Switch) callback2);
        // Focus goes to the button when the toggle is now on and the button exists. Otherwise it
        // goes to the nextFocus view.
        if (aflag[0] && button != null) {
            button.requestFocus();
        } else {
            ((View) callback1).requestFocus();
        }
    }
}
