/*
 * Fills an AlertDialog from loose arguments by building the same parameter holder that
 * AlertDialog.Builder uses and applying it to the dialog's controller, which this package can
 * reach. resolveDialogTheme forwards to AlertDialog's own theme lookup, so a caller can create the
 * dialog with the theme the builder would pick. apply then sets the title, message, custom view,
 * the three buttons and the list in one step.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Lets app.dialog.DialogBuilder fill an AlertDialog's content the way AlertDialog.Builder does
 * (AlertController is package-private).
 */
public final class AppDialogParams {
    private AppDialogParams() {
    }

    public static int resolveDialogTheme(Context context, int resid) {
        return AlertDialog.resolveDialogTheme(context, resid);
    }

    public static void apply(AlertDialog dialog, Context context, CharSequence title, CharSequence message, View view,
                             CharSequence positiveText, DialogInterface.OnClickListener positiveListener,
                             CharSequence negativeText, DialogInterface.OnClickListener negativeListener,
                             CharSequence neutralText, DialogInterface.OnClickListener neutralListener,
                             CharSequence[] items, ListAdapter adapter, DialogInterface.OnClickListener itemsListener,
                             boolean singleChoice, int checkedItem) {
        // A new holder is made on each call, so no content carries over from one dialog to the
        // next.
        AlertController.AlertParams p = new AlertController.AlertParams(context);
        p.mTitle = title;
        p.mMessage = message;
        p.mView = view;
        p.mPositiveButtonText = positiveText;
        p.mPositiveButtonListener = positiveListener;
        p.mNegativeButtonText = negativeText;
        p.mNegativeButtonListener = negativeListener;
        p.mNeutralButtonText = neutralText;
        p.mNeutralButtonListener = neutralListener;
        // items and adapter are two ways to supply the list, and itemsListener receives clicks on
        // its rows.
        p.mItems = items;
        p.mAdapter = adapter;
        p.mOnClickListener = itemsListener;
        p.mIsSingleChoice = singleChoice;
        p.mCheckedItem = checkedItem;
        // Writes every collected field into the dialog's controller at once.
        p.apply(dialog.mAlert);
    }
}
