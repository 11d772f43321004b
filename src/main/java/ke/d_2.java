package ke;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

/** Call adapter factory: decides which return types it serves and how their call is run. */
public abstract class d_2 {
    /** The type the answer is read as for returnType, or null when this factory does not serve it. */
    public abstract Type responseType(Type returnType);

    /** Runs or wraps the call into the value the interface method returns. */
    public abstract Object adapt(Callable<Object> call) throws Exception;
}
