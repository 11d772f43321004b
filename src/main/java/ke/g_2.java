package ke;

import java.util.concurrent.CompletableFuture;

/** The future of a request: cancelling the future cancels the request. */
public final class g_2 extends CompletableFuture<Object> {
    private final v_2 call;

    public g_2(v_2 call) {
        this.call = call;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            call.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
