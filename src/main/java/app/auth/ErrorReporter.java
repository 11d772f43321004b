package app.auth;

/** Outcome of saving a profile PIN: saved or not, or the exception that stopped the save. */
public interface ErrorReporter {
    void onPinSaved(boolean saved);

    void onError(Exception error);
}
