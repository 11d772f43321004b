package app.ui;

/** Receives the value of a programme guide lookup (CallbackDispatcher kind 1 forwards it). */
public interface EpgItemCallback {
    void invoke(Object value);
}
