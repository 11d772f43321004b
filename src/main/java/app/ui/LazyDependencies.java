package app.ui;

import app.di.ProviderFactory;
import app.listener.Listener;
import app.listener.ListenerFactory;
import app.module.AppModule;
import app.ui.component.AppComponent;

public final class LazyDependencies implements Injector, AppComponent {

    public final Listener app;
    public final Listener prefs;
    public final Listener tmdb;
    public final Listener sync;
    public final Listener database;
    public final Listener session;
    public final AppModule settings;

    public LazyDependencies(AppModule settings) {
        this.settings = settings;
        // Each field wraps a ProviderFactory given this component and a fixed index. The indexes
        // do not follow field order (prefs is 5, tmdb is 1), so they must stay matched to the
        // factory's numbering.
        this.app = ListenerFactory.create(new ProviderFactory(this, 0));
        this.prefs = ListenerFactory.create(new ProviderFactory(this, 5));
        this.tmdb = ListenerFactory.create(new ProviderFactory(this, 1));
        this.sync = ListenerFactory.create(new ProviderFactory(this, 2));
        this.database = ListenerFactory.create(new ProviderFactory(this, 3));
        this.session = ListenerFactory.create(new ProviderFactory(this, 4));
    }
}
