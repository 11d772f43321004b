/*
 * Routes an asynchronous result back to one of two activities, chosen by the kind fixed at
 * construction. Kind 0 expects a List and posts a ContentListRunnable with code 5 onto the
 * ContentMoreInfoActivity's main handler. Any other kind expects a JSONObject session and queues a
 * VideoPlayerUiTask on the VideoPlayerActivity's UI thread: code 4 when the session is present,
 * and code 5 after an error log when it is null. The held activity must match the kind, or the
 * casts throw ClassCastException.
 */
package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class ActivityResultConsumer implements Consumer {
    public final int kind;
    public final BaseActivity activity;

    public ActivityResultConsumer(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {
        BaseActivity activity = this.activity;
        switch (kind) {
            case 0:
                ((ContentMoreInfoActivity) activity).mainHandler.post(new ContentListRunnable((ContentMoreInfoActivity) activity, (List) o, 5));
                return;
            default:
                JSONObject newSession = (JSONObject) o;
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                ((VideoPlayerActivity) activity).getClass();
                // A null session is the only failure signal here; any non-null JSONObject counts
                // as a successful reauthentication, whatever it contains.
                if (newSession != null) {
                    ((VideoPlayerActivity) activity).runOnUiThread(new VideoPlayerUiTask((VideoPlayerActivity) activity, 4));
                    return;
                } else {
                    Log.e("VideoPlayerActivity", "Échec de la réauthentification");
                    ((VideoPlayerActivity) activity).runOnUiThread(new VideoPlayerUiTask((VideoPlayerActivity) activity, 5));
                    return;
                }
        }
    }
}
