/*
 * Starts a playlist load from a URL read from a QR code in M3ULoadingActivity; mode 0 only shows a
 * toast with a QR failure message that includes the URL. The loading mode shows the loading modal,
 * records the start with loadTracker, and builds a PlaylistLoadTask from the activity's database,
 * session, progress views and executor. It then turns the URL into a PlaylistInfo. Xtream-style
 * URLs are parsed into server, user and password and rebuilt; any other URL is used as M3U. The
 * info is tagged with a target group and passed to execute.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

import app.mediator.TabMediator;
import app.util.AppUtils;
import app.util.XtreamUrlParser;

public final class QrUrlRunnable implements Runnable {
    public final int                mode;
    public final M3ULoadingActivity activity;
    public final String             url;

    public QrUrlRunnable(M3ULoadingActivity a, String u, int m) {
        mode = m;
        activity = a;
        url      = u;
    }

    @Override
    public void run() {
        switch(mode){
            case 0:
                AppUtils.makeToast(activity,activity.getString(R.string.error_qr_code_failed,url),Toast.LENGTH_LONG).show();
                break;
            default:
                // An empty URL never reaches the loader: it is recorded as a failure and reported
                // with a toast. url must not be null, since isEmpty is called on it.
                if (!url.isEmpty()) {
                    String displayType; String displayName; String finalUrl;
                    String username = null; String password  = null; String serverUrl = null;

                    Log.d("FadeMove", "Starting loading from QR URL: " + url);
                    activity.findViewById(R.id.mainCard).setVisibility(View.GONE);
                    activity.findViewById(R.id.loadingModal).setVisibility(View.VISIBLE);
                    activity.loadTracker.trackStart("qr");

                    ProgressBar progressBar     = activity.findViewById(R.id.progressBar);
                    TextView    loadingMessage  = activity.findViewById(R.id.loadingMessage);
                    if (activity.progressOverlay != null) {
                        activity.progressOverlay.setVisibility(View.VISIBLE);
                        // The overlay is made visible first, and DelayedRefresh in mode 6 is
                        // posted onto it, so it runs after this method returns.
                        activity.progressOverlay.post(new DelayedRefresh(activity,6));
                    }
                    activity.loadTask = new PlaylistLoadTask(activity,
                                  activity.database,
                                  activity.userSession,
                                  progressBar,
                                  loadingMessage,
                                  activity,
                                  activity.executor
                    );

                    if (XtreamUrlParser.looksLikeXtreamUrl(url)) {
                        xtream.XtreamCredentials parsedData = XtreamUrlParser.parseXtreamUrl(url);
                        // An invalid Xtream URL ends the run here: the parser's error goes to
                        // UiTask mode 16 on the UI thread, and the loadTask just created is never
                        // executed.
                        if (!parsedData.valid) {
                            Log.e("FadeMove", "QR: Erreur de parsing URL Xtream: " + (String) parsedData.error);
                            activity.runOnUiThread(new UiTask(activity, TabMediator.fromPayload((String) parsedData.error), 16));
                            return;
                        }
                        // The URL sent to the loader is rebuilt from the parsed parts, not taken
                        // from the scanned text, and the display name is the id prefix string with
                        // the user name.
                        finalUrl     = parsedData.buildUrl();
                        displayType  = activity.getString(R.string.text_id_type);
                        username     = (String) parsedData.username;
                        displayName  = activity.getString(R.string.text_id_prefix, username);
                        password     = (String) parsedData.password;
                        serverUrl    = (String) parsedData.serverUrl;
                    } else {
                        displayType = activity.getString(R.string.text_m3u_type);
                        Log.i("FadeMove", "QR: URL M3U normale détectée. Traitement en mode M3U.");
                        displayName = url;
                        finalUrl    = url;
                    }

                    // -1 means no group was requested, so the session's default group is used; any
                    // other id, including 0, is taken as given.
                    long targetGroupId = (activity.requestedGroupId == -1) ? activity.userSession.getDefaultGroupId() : activity.requestedGroupId;
                    PlaylistInfo pl = new PlaylistInfo(displayName, displayType, finalUrl, serverUrl, username, password);
                    pl.groupId = targetGroupId;
                    // loadTask is stored on the activity before it runs.
                    activity.loadTask.execute(pl);
                } else {
                    activity.loadTracker.trackFailure("qr", "empty_url", "Received empty URL from QR code");
                    AppUtils.makeToastFromResource(activity, R.string.error_invalid_qr_data, 1).show();
                }
                break;
        }
    }
}
