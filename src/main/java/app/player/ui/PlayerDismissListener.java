/*
 * Tears down diagnostics when its dialog closes. It clears dismissed[0], cancels the runnable held
 * in pendingRunnables[0], stops the executor, restores the player if flags[0] is set and refreshes
 * the owner. Then, through videoActivityRef, it may reopen the advanced-options dialog. The
 * boolean and Runnable arrays are passed in as one-element holders, so their values are read at
 * dismiss time rather than when the listener was built.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.ui.ComponentAdapter;

import java.util.concurrent.ExecutorService;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final EventLogger owner;
    public final boolean[] dismissed;
    public final Runnable[] pendingRunnables;
    public final Handler handler;
    public final ExecutorService executor;
    public final boolean[] flags;
    public final ExoPlayer player;
    public final ComponentAdapter videoActivityRef;
    public final boolean[] releaseFlags;

    public PlayerDismissListener(EventLogger owner, boolean[] dismissed, Runnable[] pendingRunnables, Handler handler,
                          ExecutorService executor, boolean[] flags, ExoPlayer player,
                          ComponentAdapter videoActivityRef, boolean[] releaseFlags) {
        this.owner = owner;
        this.dismissed = dismissed;
        this.pendingRunnables = pendingRunnables;
        this.handler = handler;
        this.executor = executor;
        this.flags = flags;
        this.player = player;
        this.videoActivityRef = videoActivityRef;
        this.releaseFlags = releaseFlags;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        owner.getClass();
        dismissed[0] = false;
        Runnable _pendingRunnable = pendingRunnables[0];
        if (_pendingRunnable != null) {
            handler.removeCallbacks(_pendingRunnable);
        }
        // shutdownNow attempts to interrupt running tasks and rejects new ones, so this executor
        // cannot be reused after a dismiss.
        executor.shutdownNow();

        if (flags[0]) {
            owner.restorePlayer(player);
        }

        owner.refresh(true);

        ComponentAdapter wref = videoActivityRef;
        if (wref == null) {
            return;
        }
        VideoPlayerActivity_TV _vpaTv = (VideoPlayerActivity_TV) wref.target;
        // advancedOptionsPending is cleared in both branches; releaseFlags[0] only decides whether
        // the dialog is shown again.
        boolean shouldOpen = releaseFlags[0];
        if (shouldOpen) {
            _vpaTv.advancedOptionsPending = false;
            _vpaTv.showAdvancedOptionsDialog();
        } else {
            _vpaTv.advancedOptionsPending = false;
        }
    }
}
