package app.ui2;

/** Something to run when a dialog is left without a result (cancel, back key). */
public interface ActionCallback extends PinCallback {
    void onAction();

    @Override
    default void onPinCancelled() {
        onAction();
    }
}
