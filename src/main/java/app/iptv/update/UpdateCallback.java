package app.iptv.update;

/** Progress of an update step (the EPG import reports through it); the step stops when shouldContinue answers false. */
public interface UpdateCallback {
    void onProgress(int progress, String message);

    boolean shouldContinue();
}
