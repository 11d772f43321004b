package app.ui2;

import android.widget.Button;

import app.ui.PlaylistOrderTask;

/** A locked item was unlocked by its PIN; dialog closes the PIN dialog. */
public interface UnlockCallback {
    void onUnlocked(PlaylistOrderTask dialog, Button button);
}
