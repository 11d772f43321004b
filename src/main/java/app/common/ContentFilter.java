package app.common;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Subscriptions owned by a screen (kind 0: the global search); dispose() ends them all when the
 * screen goes away.
 */
public final class ContentFilter {
    public final int kind;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public ContentFilter(int kind) {
        this.kind = kind;
    }

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void dispose() {
        disposables.clear();
    }
}
