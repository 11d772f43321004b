package progress;

/** Progress of a content update step; the step stops when shouldContinue answers false. */
public interface ProgressCallback {
    void onProgress(int percent, String message);

    boolean shouldContinue();
}
