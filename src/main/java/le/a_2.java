/*
 * Turns answer bodies into objects of the requested type, and request objects into JSON, through
 * one Gson instance; parse errors surface as IOException, the checked failure that fromBody
 * declares.
 */
package le;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import ke.s0_2;

/** JSON converter on Gson: reads any answer type and writes any request body. */
public final class a_2 implements s0_2.Converter {
    public final Gson gson;

    public a_2(Gson gson) {
        // Rejected at construction, so conversion never meets a null Gson.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Object fromBody(Type type, String body, s0_2 retrofit) throws IOException {
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            throw new IOException("Bad JSON answer", e);
        }
    }

    @Override
    public String toBody(Object value) {
        return gson.toJson(value);
    }
}
