package ke;

import java.lang.reflect.Type;

/**
 * Built-in converter, asked first: a String answer is the body text and a Void answer nothing;
 * with a set, a kotlin.Unit answer is Unit too. Request bodies of type String go as they are.
 */
public final class b_2 implements s0_2.Converter {
    public boolean a;

    @Override
    public Object fromBody(Type type, String body, s0_2 retrofit) {
        if (type == String.class || type == CharSequence.class) {
            return body;
        }
        if (type == Void.class) {
            return null;
        }
        if (a && type == kotlin.Unit.class) {
            return kotlin.Unit.INSTANCE;
        }
        return NOT_HANDLED;
    }

    @Override
    public String toBody(Object value) {
        return value instanceof CharSequence ? value.toString() : null;
    }
}
