/*
 * Wires custom handling into a dialog once it is shown, and the constructor used fixes which of
 * two set-ups applies. Kind 0 makes an AlertDialog's list focusable and routes item clicks to a
 * MultiChoiceClickListener built from the fragment, the result callback, the previous list and the
 * checked array. Kind 1 hooks a PinClickListener onto the positive button of an AppDialog. Both do
 * this in onShow, once the shown dialog's views can be fetched.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.albevo.wave_iptv.MyWaveFragment;

import app.dialog.AppDialog;

import app.ui2.PinClickListener;
import app.ui2.PinVerifier;
import app.ui2.UnlockCallback;

import java.util.List;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    /**
     * This is set only by the constructors, 1 by the PIN form and 0 by the list form, and it
     * decides how onShow casts the shared Object fields.
     */
    public final int kind;

    public DialogShowListener3(EditText owner, FragmentActivity dialog, long id, boolean[] checked, UnlockCallback list, PinVerifier callback) {
        this.kind = 1;
        this.owner = owner;
        this.dialog = dialog;
        this.id = id;
        this.checked = checked;
        this.list = list;
        this.callback = callback;
    }
    /**
     * These Object fields hold different types per kind: list, for example, is an UnlockCallback
     * for kind 1 and a List for kind 0. A cast in onShow fails if kind and content disagree.
     */
    public final Object list;
    public final Object callback;
    public final Object owner;
    public final boolean[] checked;

    public final long id;
    public final Object dialog;

    public DialogShowListener3(long type, AlertDialog parentDialog, MyWaveFragment content, ResultCallback3 contentContainer, List previousState, boolean[] nextState) {
        this.kind = 0;
        this.owner = content;
        this.dialog = parentDialog;
        this.id = type;
        this.list = previousState;
        this.checked = nextState;
        this.callback = contentContainer;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MyWaveFragment myWaveFragment = (MyWaveFragment) this.owner;
                myWaveFragment.getClass();
                AlertDialog alertDialog = (AlertDialog) this.dialog;
                ListView listView = alertDialog.getListView();
                // A dialog without a list yields null here, and then nothing is wired.
                if (listView != null) {
                    listView.setItemsCanFocus(true);
                    listView.setFocusable(true);
                    listView.setFocusableInTouchMode(true);
                    listView.setOnItemClickListener(new MultiChoiceClickListener(this.id, alertDialog, myWaveFragment, (ResultCallback3) this.callback, (List) this.list, this.checked));
                    listView.requestFocus();
                    return;
                }
                return;
            default:
                AppDialog appDialog = (AppDialog) dialogInterface;
                // -1 is DialogInterface.BUTTON_POSITIVE. Its click listener is replaced, so a
                // press goes to a PinClickListener given the field, activity, id, checked array,
                // dialog and both callbacks.
                Button button = appDialog.getButton(-1);
                boolean[] checked = this.checked;
                UnlockCallback unlockCallback = (UnlockCallback) this.list;
                PinVerifier pinVerifier = (PinVerifier) this.callback;
                EditText editText = (EditText) this.owner;
                FragmentActivity fragmentActivity = (FragmentActivity) this.dialog;
                button.setOnClickListener(new PinClickListener(editText, fragmentActivity, button, this.id, checked, unlockCallback, appDialog, pinVerifier));
                return;
        }
    }
}
