/*
 * Reads the key and the token from the store on every request and copies them onto a rebuilt
 * request before passing it down the chain.
 */
package ta;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import ra.AuthStore;

/** Signs OpenSubtitles requests: the API key, and the login token when the account is connected. */
public final class AuthInterceptor implements Interceptor {
    public final AuthStore authStore;

    public AuthInterceptor(AuthStore authStore) {
        this.authStore = authStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String apiKey = authStore.getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            // header() replaces any Api-Key already on the request instead of adding a second one.
            builder.header("Api-Key", apiKey);
        }
        String token = authStore.getToken();
        // A null or empty token sends no Authorization header, so the request carries the key
        // alone.
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
