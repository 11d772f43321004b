package ke;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

/** Converter for Optional answers: the value type is read by the other converters; an empty body gives Optional.empty(). */
public final class x_2 implements s0_2.Converter {
    public static final x_2 a = new x_2();

    private x_2() {
    }

    @Override
    public Object fromBody(Type type, String body, s0_2 retrofit) throws IOException {
        if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != Optional.class) {
            return NOT_HANDLED;
        }
        if (body == null || body.trim().isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(retrofit.convert(((ParameterizedType) type).getActualTypeArguments()[0], body));
    }

    @Override
    public String toBody(Object value) {
        return null;
    }
}
