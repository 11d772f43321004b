/*
 * Sets default headers on each outgoing request; any kind value falls into the same branch, so
 * kind does not change the result.
 */
package ta;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the app's request headers; kind 0: the OpenSubtitles API (JSON answers, the app's User-Agent). */
public final class RequestInterceptor implements Interceptor {
    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        switch (kind) {
            case 0:
            default:
                Request.Builder builder = request.newBuilder();
                // An Accept header set by the caller is kept; only a missing one becomes JSON.
                if (request.header("Accept") == null) {
                    builder.header("Accept", "application/json");
                }
                // User-Agent is overwritten whatever the request carried.
                builder.header("User-Agent", "WaveIPTV v1");
                return chain.proceed(builder.build());
        }
    }
}
