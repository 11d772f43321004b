package app.util;

/** An action run on demand, with a hook for when it has finished. */
public interface ActionListener {
    void onAction();

    void onActionFinished();
}
