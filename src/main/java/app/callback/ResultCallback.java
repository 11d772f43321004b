package app.callback;

import java.io.Serializable;

/** Receives the action id and message that AssetStreamTask.postAction hands to its errorHandler. */
public interface ResultCallback {
    void onResult(int actionId, Serializable message);
}
