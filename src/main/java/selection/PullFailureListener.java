package selection;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/** Failure of an automatic playlist pull (kind 1: after a playlist activation); only logged. */
public final class PullFailureListener implements OnFailureListener {
    public final int kind;

    public PullFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("ProfileSelectionVM", kind == 1 ? "pullAfterActivation() failed" : "playlist pull failed", e);
    }
}
