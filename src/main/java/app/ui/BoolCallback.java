package app.ui;

/**
 * Receives the answer of an asynchronous yes/no check (EpisodeDaoImpl.checkParentalLock) on the
 * main thread.
 */
public abstract class BoolCallback {

    public abstract void onResult(boolean value);
}
