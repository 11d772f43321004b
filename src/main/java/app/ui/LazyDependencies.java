package app.ui;

import android.app.Application;

import app.di.ProviderFactory;
import app.listener.Listener;
import app.listener.ListenerFactory;
import app.module.AppModule;
import app.ui.component.AppComponent;

/**
 * The application's dependency graph (the component Hilt_MyApplication makes once): the
 * subtitles repository and what it is built from, each made on first use and then shared.
 */
public final class LazyDependencies extends ApplicationComponent implements Injector, AppComponent {

    public final AppModule applicationContextModule;
    /** Index 0: the subtitles repository (SubtitleProvider). */
    public final Listener subtitleProviderLazy;
    /** Index 1: the subtitles API proxy. */
    public final Listener subtitlesApiProvider;
    /** Index 2: the HTTP API client the proxy runs on. */
    public final Listener retrofitProvider;
    /** Index 3: the OkHttp client (timeouts, DNS, interceptors). */
    public final Listener okHttpClientProvider;
    /** Index 4: the stored subtitles account (AuthStore). */
    public final Listener authStoreProvider;
    /** Index 5: the local subtitles store (LocalStore). */
    public final Listener localStoreProvider;

    public LazyDependencies(Application application) {
        super(application);
        this.applicationContextModule = new AppModule(application);
        // Each field wraps a ProviderFactory given this component and its index in
        // ProviderFactory.get, so the indexes must stay matched to that numbering.
        this.subtitleProviderLazy = ListenerFactory.create(new ProviderFactory(this, 0));
        this.localStoreProvider = ListenerFactory.create(new ProviderFactory(this, 5));
        this.subtitlesApiProvider = ListenerFactory.create(new ProviderFactory(this, 1));
        this.retrofitProvider = ListenerFactory.create(new ProviderFactory(this, 2));
        this.okHttpClientProvider = ListenerFactory.create(new ProviderFactory(this, 3));
        this.authStoreProvider = ListenerFactory.create(new ProviderFactory(this, 4));
    }
}
