package ke;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP API client behind an interface proxy (r0_2): each interface method carries its HTTP method
 * and path (GET / POST), its parameters are a query map (QueryMap) or the JSON body (Body). The
 * body of the answer is read by the first converter that handles the method's response type, and
 * the call is run or wrapped by the first call adapter that handles its return type.
 */
public final class s0_2 {
    public final OkHttpClient client;
    public final HttpUrl baseUrl;
    public final List converters;
    public final List adapters;
    public final Executor callbackExecutor;

    public s0_2(OkHttpClient client, HttpUrl baseUrl, List converters, List adapters, Executor callbackExecutor) {
        this.client = client;
        this.baseUrl = baseUrl;
        this.converters = converters;
        this.adapters = adapters;
        this.callbackExecutor = callbackExecutor;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface GET {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface POST {
        String value();
    }

    /** A Map parameter whose entries become query parameters (null values are left out). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface QueryMap {
    }

    /** The parameter sent as the JSON request body. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Body {
    }

    /** Reads answers into types and writes request bodies; see b_2, x_2 and the Gson one. */
    public interface Converter {
        /** Marks a type a converter does not read. */
        Object NOT_HANDLED = new Object();

        /** The body read as type, or NOT_HANDLED. */
        Object fromBody(Type type, String body, s0_2 retrofit) throws IOException;

        /** value as JSON text, or null when this converter does not write it. */
        String toBody(Object value);
    }

    /** The answer of body read as type by the first converter that handles it. */
    public Object convert(Type type, String body) throws IOException {
        for (Object item : converters) {
            Object value = ((Converter) item).fromBody(type, body, this);
            if (value != Converter.NOT_HANDLED) {
                return value;
            }
        }
        throw new IllegalArgumentException("No converter reads " + type);
    }

    /** A call of an interface method: the adapter that handles its return type runs or wraps it. */
    public Object invoke(Method method, Object[] args) throws Exception {
        Type returnType = method.getGenericReturnType();
        for (Object item : adapters) {
            d_2 adapter = (d_2) item;
            Type responseType = adapter.responseType(returnType);
            if (responseType != null) {
                Callable<Object> call = () -> execute(method, args, responseType);
                return adapter.adapt(call);
            }
        }
        throw new IllegalArgumentException("No call adapter for " + returnType + " of " + method.getName());
    }

    private Object execute(Method method, Object[] args, Type responseType) throws IOException {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException("HTTP method annotation is required on " + method.getName());
        }
        HttpUrl url = baseUrl.resolve(get != null ? get.value() : post.value());
        if (url == null) {
            throw new IllegalArgumentException("Bad path on " + method.getName());
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        String jsonBody = null;
        java.lang.annotation.Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            for (java.lang.annotation.Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof QueryMap && args[i] != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            urlBuilder.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                } else if (annotation instanceof Body) {
                    jsonBody = writeBody(args[i]);
                }
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (post != null) {
            request.post(RequestBody.create(jsonBody != null ? jsonBody : "{}", MediaType.get("application/json; charset=utf-8")));
        } else {
            request.get();
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + response.request().url() + ": " + text);
            }
            return convert(responseType, text);
        }
    }

    private String writeBody(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        for (Object item : converters) {
            String text = ((Converter) item).toBody(value);
            if (text != null) {
                return text;
            }
        }
        throw new IllegalArgumentException("No converter writes " + value.getClass());
    }
}
