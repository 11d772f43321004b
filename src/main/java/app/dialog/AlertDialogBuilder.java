/*
 * Narrows DialogBuilder's setters so they return AlertDialogBuilder, which keeps a chain of calls
 * at this type. Each override passes the value to the parent, which stores it in params, and then
 * returns this. Nothing reaches a dialog until the inherited create() or show(). setIcon,
 * setNeutralButton, setCancelable and the listener setters are inherited unchanged and return
 * DialogBuilder.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * DialogBuilder whose setters keep the builder's own type, plus setPositiveButtonText for a
 * positive button that only closes the dialog.
 */
public class AlertDialogBuilder extends DialogBuilder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** withTitle / withView / withNegativeButton / withPositiveButton: the same setters under the names My Wave's settings call. */
    public AlertDialogBuilder withTitle(CharSequence title) {
        // Calls the overriding setTitle, so the result is already typed AlertDialogBuilder without
        // a cast. The three methods below work the same way.
        return setTitle(title);
    }

    public AlertDialogBuilder withView(View view) {
        return setView(view);
    }

    public AlertDialogBuilder withNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    public AlertDialogBuilder withPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public AlertDialogBuilder setPositiveButtonText(CharSequence text) {
        // The CharSequence overload is not overridden here and returns DialogBuilder, so this
        // wrapper returns this itself. Passing null also replaces any listener that an earlier
        // positive setter stored.
        super.setPositiveButton(text, null);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The parent resolves textId through the wrapped context and then calls its CharSequence
        // overload, which fills positiveText and positiveListener.
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }
}
