/*
 * Serves methods that return CompletableFuture: the answer type comes from its type argument, and
 * the call runs asynchronously, completing the returned future.
 */
package ke;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/** Call adapter for CompletableFuture return types: the call runs in the background and completes the future. */
public final class h_2 extends d_2 {
    public static final h_2 a = new h_2();

    private h_2() {
    }

    @Override
    public Type responseType(Type returnType) {
        if (returnType instanceof ParameterizedType
                && ((ParameterizedType) returnType).getRawType() == CompletableFuture.class) {
            // For example, CompletableFuture<User> reads the answer as User.
            return ((ParameterizedType) returnType).getActualTypeArguments()[0];
        }
        // A raw CompletableFuture reads as Object; any other type gives null, so the next adapter
        // is asked.
        return returnType == CompletableFuture.class ? Object.class : null;
    }

    @Override
    public Object adapt(Callable<Object> call) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        CompletableFuture.runAsync(() -> {
            try {
                future.complete(call.call());
            } catch (Throwable t) {
                // A failure completes the future exceptionally instead of being lost on the
                // background thread.
                future.completeExceptionally(t);
            }
        });
        return future;
    }
}
