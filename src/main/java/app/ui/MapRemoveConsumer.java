/*
 * Completion callback that removes its key from the activity's activeKeys once an asynchronous
 * step finishes. The key is removed on success and on failure alike. Both modes do the same thing,
 * and run reads neither the result nor the error.
 */
package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.BiConsumer;

public class MapRemoveConsumer implements BiConsumer {
    public final FilmsActivity activity;

    public final String key;

    public final int mode;

    public MapRemoveConsumer(FilmsActivity activity, String name, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.key = name;
    }

    @Override
    public void accept(Object object, Object object2) {
        Void result = (Void) object;
        Throwable error = (Throwable) object2;
        switch (mode) {
            case 0:
                activity.activeKeys.remove(key);
                return;
            default:
                activity.activeKeys.remove(key);
        }
    }
}
