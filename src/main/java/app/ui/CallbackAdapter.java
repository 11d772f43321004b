package app.ui;

import java.util.concurrent.CompletableFuture;

/**
 * Request outcomes by kind. Kind 20: target is the request's future; a body completes it, a
 * failure completes it exceptionally.
 */
public class CallbackAdapter implements ke.v_2.Callback {
    public final Object target;
    public final int kind;

    public CallbackAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResponse(ke.v_2 call, Object body) {
        switch (kind) {
            case 20:
            default:
                ((CompletableFuture<Object>) target).complete(body);
                break;
        }
    }

    @Override
    public void onFailure(ke.v_2 call, Throwable error) {
        switch (kind) {
            case 20:
            default:
                ((CompletableFuture<Object>) target).completeExceptionally(error);
                break;
        }
    }
}
