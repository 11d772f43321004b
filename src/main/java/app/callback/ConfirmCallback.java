package app.callback;

/** Answer of a confirmation (PIN check, yes/no prompt): true when confirmed. */
public interface ConfirmCallback {
    void onConfirm(boolean confirmed);
}
