package app.ui;

/** Receives the value of a programme guide lookup (CallbackDispatcher kind 2 forwards it). */
public interface EpgResultCallback {
    void invoke(Object value);
}
