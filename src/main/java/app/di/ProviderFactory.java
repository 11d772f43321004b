/*
 * Serves several unrelated roles from two fields, chosen by the constructor used: source is the
 * object a role works on and variant is its integer setting. In get, source is LazyDependencies
 * and variant is an id; each built object pulls its inputs from other providers on deps, so a
 * repository request chains through the API proxy, s0_2, OkHttpClient and AuthStore. Other methods
 * cast source to a BottomSheetBehavior, an ArrayList, an int array with a presence bitmask, or a
 * compression format, and throw ClassCastException when the object was built for a different role.
 */
package app.di;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import androidx.leanback.widget.k1_2;
import androidx.navigation.IntPair;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import app.ui.LazyDependencies;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import ke.d_2;
import ke.h_2;
import ke.l0;
import ke.l_2;
import ke.r0_2;
import ke.s0_2;
import ke.x_2;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import ra.AuthStore;
import ra.LocalStore;
import ra.SubtitlesRepository;
import sa.SubtitlesApi;
import ta.AuthInterceptor;
import ta.RequestInterceptor;
import u4.k_2;
import va.AppDns;
import w0.n_2;
import w4.w_2;
import app.listener.Listener;

public final class ProviderFactory implements n_2, Listener, i5.a_2 {
    public final Object source;
    /**
     * Holds the provider id in get, the sheet state in b, the index in hasNext, the bitmask in
     * isSet and put, and the quality in q.
     */
    public int variant;

    /**
     * Type 4 sets JPEG at quality 100 for q. Type 5 stores a one-element list with variant 1, so
     * hasNext starts false. Other types get a 10-slot int array and an empty mask.
     */
    public ProviderFactory(int type) {
        if (type != 4) {
            if (type != 5) {
                this.source = new int[10];
            } else {
                this.variant = 1;
                this.source = Collections.singletonList(null);
            }
        } else {
            this.source = Bitmap.CompressFormat.JPEG;
            this.variant = 100;
        }
    }

    public ProviderFactory(Object obj, int type) {
        this.source = obj;
        this.variant = type;
    }

    @Override
    public final Object get() {
        LazyDependencies deps = (LazyDependencies) this.source;
        int id = this.variant;
        // Ids map as 0 repository, 1 API proxy, 2 s0_2, 3 OkHttpClient, 4 AuthStore and 5
        // LocalStore; any other id throws AssertionError.
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        if (id != 4) {
                            if (id != 5) {
                                throw new AssertionError(id);
                            }
                            Context context = deps.applicationContextModule.context;
                            return new LocalStore(context);
                        }
                        Context context = deps.applicationContextModule.context;
                        return new AuthStore(context);
                    }
                    // HTTP client with 30 second timeouts, custom DNS and the app's interceptors
                    AuthStore authStore = (AuthStore) deps.authStoreProvider.get();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    TimeUnit unit = TimeUnit.SECONDS;
                    builder.connectTimeout(30L, unit);
                    builder.readTimeout(30L, unit);
                    builder.writeTimeout(30L, unit);
                    builder.followRedirects(true);
                    builder.followSslRedirects(true);
                    AppDns dns = new AppDns();
                    builder.dns(dns);
                    builder.retryOnConnectionFailure(true);
                    // OkHttp runs application interceptors in insertion order, so
                    // RequestInterceptor handles each request before AuthInterceptor.
                    List interceptors = builder.interceptors();
                    interceptors.add(new RequestInterceptor(0));
                    interceptors.add(new AuthInterceptor(authStore));
                    return builder.build();
                }
                // Retrofit instance for the subtitles API
                OkHttpClient client = (OkHttpClient) deps.okHttpClientProvider.get();
                l0 platform = l0.b;
                ArrayList converterFactories = new ArrayList<>();
                ArrayList callAdapterFactories = new ArrayList<>();
                HttpUrl baseUrl = HttpUrl.get("https://api.opensubtitles.com/api/v1/");
                List pathSegments = baseUrl.pathSegments();
                // The base must end in a slash: /a/b/ splits into a, b and an empty last segment
                // and passes, while /a/b ends in b and throws.
                if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                    throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                }
                Objects.requireNonNull(client, "client == null");
                com.google.gson.Gson gson = new com.google.gson.Gson();
                converterFactories.add(new le.a_2(gson));
                Executor executor = platform.a();
                // Adapter order is caller-supplied factories (none here), then h_2.a, then l_2
                // with the executor from l0.b.
                ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
                l_2 defaultAdapterFactory = new l_2(executor);
                adapterFactories.addAll(Arrays.asList(new d_2[]{h_2.a, defaultAdapterFactory}));
                // Converter order is ke.b_2 with a set, then le.a_2 around a fresh Gson, then
                // x_2.a. The capacity of size plus 2 fits the two converters added around the
                // list.
                ArrayList allConverters = new ArrayList<>(converterFactories.size() + 2);
                ke.b_2 builtInConverters = new ke.b_2();
                builtInConverters.a = true;
                allConverters.add(builtInConverters);
                allConverters.addAll(converterFactories);
                allConverters.addAll(Collections.singletonList(x_2.a));
                List converters = Collections.unmodifiableList(allConverters);
                List adapters = Collections.unmodifiableList(adapterFactories);
                return new s0_2(client, baseUrl, converters, adapters, executor);
            }
            // Proxy implementation of the subtitles API interface
            s0_2 retrofit = (s0_2) deps.retrofitProvider.get();
            if (!SubtitlesApi.class.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }
            // Walks SubtitlesApi and all its superinterfaces breadth-first, rejecting any with
            // type parameters. The message also names SubtitlesApi when the offender is a parent
            // interface.
            ArrayDeque deque = new ArrayDeque<>(1);
            deque.add(SubtitlesApi.class);
            while (!deque.isEmpty()) {
                Class candidate = (Class) deque.removeFirst();
                if (candidate.getTypeParameters().length != 0) {
                    StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                    message.append(candidate.getName());
                    if (candidate != SubtitlesApi.class) {
                        message.append(" which is an interface of ");
                        message.append(SubtitlesApi.class.getName());
                    }
                    throw new IllegalArgumentException(message.toString());
                }
                Collections.addAll(deque, candidate.getInterfaces());
            }
            // Proxy calls go to an r0_2 invocation handler holding the s0_2 from retrofitProvider.
            SubtitlesApi api = (SubtitlesApi) Proxy.newProxyInstance(SubtitlesApi.class.getClassLoader(), new Class[]{SubtitlesApi.class}, new r0_2(retrofit));
            dagger.internal.Preconditions.checkNotNullFromProvides(api);
            return api;
        }
        // Id 0 draws on the context and four providers, one per constructor argument.
        Context context = deps.applicationContextModule.context;
        SubtitlesApi api = (SubtitlesApi) deps.subtitlesApiProvider.get();
        AuthStore authStore = (AuthStore) deps.authStoreProvider.get();
        LocalStore store = (LocalStore) deps.localStoreProvider.get();
        OkHttpClient client = (OkHttpClient) deps.okHttpClientProvider.get();
        return new SubtitlesRepository(context, api, authStore, store, client);
    }

    /**
     * Moves the sheet to state variant and returns true whatever view is passed.
     */
    @Override
    public final boolean b(View view) {
        ((BottomSheetBehavior) this.source).setState(this.variant);
        return true;
    }

    /**
     * With 3 elements, this is true while variant is 0, 1 or 2 and false at 3.
     */
    public boolean hasNext() {
        return this.variant < ((ArrayList) this.source).size();
    }

    /**
     * Bit 2 tests value 4, so variant 5 (binary 101) answers true.
     */
    public boolean isSet(int bit) {
        return ((1 << bit) & this.variant) != 0;
    }

    public void put(int bit, int value) {
        int[] values = (int[]) this.source;
        // Bits past the array (10 slots from the int constructor) are dropped silently, leaving
        // isSet false for them.
        if (bit >= values.length) {
            return;
        }
        // put(3, 7) on an empty mask makes variant 8 and values[3] 7.
        this.variant = (1 << bit) | this.variant;
        values[bit] = value;
    }

    public ProviderFactory(int type, ArrayList arrayList) {
        // Both branches leave variant at 0, explicitly or by default, so the cursor starts at the
        // front.
        if (type != 6) {
            this.variant = 0;
            this.source = arrayList;
        } else {
            this.source = arrayList;
        }
    }

    @Override
    public w_2 q(w_2 resource, k_2 options) {
        // Compresses into memory using source as the format and variant as the quality, calls
        // resource.a() after compression, and wraps the bytes in c5.c_2.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ((Bitmap) resource.get()).compress((Bitmap.CompressFormat) this.source, this.variant, byteArrayOutputStream);
        resource.a();
        return new c5.c_2(byteArrayOutputStream.toByteArray());
    }

    public ProviderFactory(int type, IntPair... destinations) {
        this.variant = type;
        this.source = destinations;
    }
}
