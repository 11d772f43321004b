package ke;

import java.lang.reflect.Type;

/** Adapts a call into the value a service method returns. */
public interface e_2 {
    /** The response type. */
    Type i();

    /** Adapts the call. */
    Object t(v_2 call);
}
