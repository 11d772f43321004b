package androidx.media3.exoplayer.analytics;

import androidx.annotation.Nullable;
import androidx.leanback.widget.c0_2;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

import app.sync.PlaylistSyncCallable;

// Clase de uso múltiple: el último argumento del constructor elige el comportamiento.
// Kind 6: after the cloud coordinator's pull succeeded, the active playlist is resolved and
// stored on the coordinator's single sync thread (PlaylistSyncCallable mode 0); the task answers
// with that playlist id.
public final class w_2 implements SuccessContinuation<Object, Object> {
    public final c0_2 coordinator;
    public final long userId;
    @Nullable
    public final String caller;
    public final int kind;

    public w_2(c0_2 coordinator, long userId, @Nullable String caller, int kind) {
        this.coordinator = coordinator;
        this.userId = userId;
        this.caller = caller;
        this.kind = kind;
    }

    @Override
    public Task<Object> then(@Nullable Object pullResult) {
        switch (kind) {
            default:
                return Tasks.call((Executor) coordinator.quinary, new PlaylistSyncCallable(coordinator, userId, caller));
        }
    }
}
