package ke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** Invocation handler of an API interface proxy: Object's methods run on the handler, the others become HTTP calls of the client. */
public final class r0_2 implements InvocationHandler {
    public final s0_2 retrofit;

    public r0_2(s0_2 retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "API proxy " + proxy.getClass().getInterfaces()[0].getName();
            }
        }
        return retrofit.invoke(method, args);
    }
}
