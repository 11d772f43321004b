package ke;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Default call adapter: serves every return type and runs the call on the calling thread (a
 * background thread; network calls are refused on the main one). callbackExecutor is where
 * results meant for the UI are delivered (the main thread).
 */
public final class l_2 extends d_2 {
    public final Executor callbackExecutor;

    public l_2(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Type responseType(Type returnType) {
        return returnType;
    }

    @Override
    public Object adapt(Callable<Object> call) throws Exception {
        return call.call();
    }
}
