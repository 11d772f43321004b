package ke;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The platform the API client runs on (Android): b is the instance, a() the main-thread executor. */
public class l0 {
    public static final l0 b = new l0();

    public Executor a() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
