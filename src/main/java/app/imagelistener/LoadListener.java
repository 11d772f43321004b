package app.imagelistener;

import app.imageengine.LoadException;
import app.imagesource.LoadSource;
import app.imagetarget.LoadTarget;

/** Result of one image load: onFailed returns true when it handled the failure itself. */
public interface LoadListener {
    boolean onFailed(LoadException error, Object model, LoadTarget target);

    void onReady(Object resource, Object model, LoadTarget target, LoadSource source);
}
