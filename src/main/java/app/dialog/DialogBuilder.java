/*
 * Collects a dialog's title, message, view, buttons, list and cancel behaviour in a Params holder,
 * then builds an AppDialog from it. Each setter writes Params fields and returns this, and a later
 * call to the same setter overwrites the earlier value. The theme is resolved once in the
 * constructor and used both for the context and for the dialog. create() hands the fields to
 * AppDialogParams.apply and then sets the icon, cancel behaviour and listeners.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppDialogParams;

/**
 * Builder of AppDialog. The values wait in params until create().
 */
public class DialogBuilder {

    /** What the dialog will show. */
    public static final class Params {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public View view;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;
        /**
         * items and adapter are separate slots and no setter clears the other one, so both reach
         * create() if both were set. They share one itemsListener, and the last setter wins.
         */
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemsListener;
        /**
         * Only the setSingleChoiceItems overloads set this, and nothing sets it back to false, so
         * a later setItems still builds a single-choice list with the old checkedItem.
         */
        public boolean singleChoice;
        /**
         * Stays -1 unless a single-choice setter passes another index.
         */
        public int checkedItem = -1;
        /**
         * Defaults to true, so create() also turns on cancel-on-touch-outside unless
         * setCancelable(false) is called.
         */
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        /**
         * 0 means no icon, because create() only calls setIcon for a non-zero id.
         */
        public int iconId;

        Params(Context context) {
            this.context = context;
        }
    }

    /**
     * Public, so callers can also read or change the fields directly before create().
     */
    public final Params params;
    private final int theme;

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    public DialogBuilder(Context context, int themeResId) {
        // The theme is resolved first because the next line wraps the context in it. The
        // one-argument constructor passes 0 here.
        this.theme = AppDialogParams.resolveDialogTheme(context, themeResId);
        // Resource text from the int setters, and views that callers inflate from getContext(), go
        // through this themed wrapper.
        this.params = new Params(new androidx.appcompat.view.ContextThemeWrapper(context, theme));
    }

    public Context getContext() {
        return params.context;
    }

    public DialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public DialogBuilder setTitle(int titleId) {
        // The string is looked up now, not in create(), and stored as plain text in the same field
        // that setTitle(CharSequence) uses.
        params.title = params.context.getText(titleId);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    public DialogBuilder setIcon(int iconId) {
        params.iconId = iconId;
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        params.message = params.context.getText(messageId);
        return this;
    }

    public DialogBuilder setView(View view) {
        params.view = view;
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the text and then goes through the CharSequence overload, so both overloads
        // store their values the same way.
        return setPositiveButton(params.context.getText(textId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(params.context.getText(textId), listener);
    }

    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        params.items = items;
        params.itemsListener = listener;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        params.items = items;
        params.itemsListener = listener;
        params.checkedItem = checkedItem;
        params.singleChoice = true;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        params.adapter = adapter;
        params.itemsListener = listener;
        params.checkedItem = checkedItem;
        params.singleChoice = true;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.onCancelListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.onDismissListener = listener;
        return this;
    }

    public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        params.onKeyListener = listener;
        return this;
    }

    public AppDialog create() {
        AppDialog dialog = new AppDialog(params.context, theme);
        AppDialogParams.apply(dialog, params.context, params.title, params.message, params.view,
                params.positiveText, params.positiveListener, params.negativeText, params.negativeListener,
                params.neutralText, params.neutralListener, params.items, params.adapter, params.itemsListener,
                params.singleChoice, params.checkedItem);
        // Read after apply, so controller.listView holds whatever list view apply set up.
        dialog.controller.listView = dialog.getListView();
        if (params.iconId != 0) {
            dialog.setIcon(params.iconId);
        }
        dialog.setCancelable(params.cancelable);
        // Touch-outside cancel is only turned on here. With cancelable false, it stays at the
        // dialog's default.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Both listeners are set even when null, which replaces any listener already on the
        // dialog. The key listener is only set when one was given.
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return dialog;
    }

    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
