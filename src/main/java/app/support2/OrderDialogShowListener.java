/*
 * Runs when an ordering dialog appears: it attaches a SaveOrderClickListener to the positive
 * button, passing along the item list, checked-only flag, context, kind and the dialog itself, and
 * then queues a focus request on the RecyclerView.
 */
package app.support2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.FocusRequestTask2;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import app.dialog.AppDialog;

import java.util.ArrayList;

public final class OrderDialogShowListener implements DialogInterface.OnShowListener {

    public final Context context;
    public final MyWaveSettingsFragment fragment;
    public final ArrayList sources;
    public final boolean flag;
    public final RecyclerView recyclerView;
    public final int kind;

    public OrderDialogShowListener(MyWaveSettingsFragment fragment, ArrayList sources, boolean flag, Context context, int kind, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.sources = sources;
        this.flag = flag;
        this.context = context;
        this.kind = kind;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        MyWaveSettingsFragment fragment = this.fragment;
        fragment.getClass();
        // The dialog argument is cast to AppDialog, so any other DialogInterface fails with
        // ClassCastException; -1 selects the positive button.
        View button = ((AppDialog) dialog).getButton(-1); // AlertDialog.BUTTON_POSITIVE

        if (button != null) {
            button.setOnClickListener(
                    new SaveOrderClickListener(fragment, sources, flag, context, kind, dialog)
            );
        }

        RecyclerView rv = recyclerView;
        if (rv != null) {
            // Posting defers FocusRequestTask2 to a later turn of the view's message queue instead
            // of running it inside onShow.
            rv.post(new FocusRequestTask2(rv, 15));
        }
    }
}
