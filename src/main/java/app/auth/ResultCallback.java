package app.auth;

/** Receives whether an action succeeded (TaskRunnable kind 4 reports a failure). */
public interface ResultCallback {
    void onResult(boolean success);
}
