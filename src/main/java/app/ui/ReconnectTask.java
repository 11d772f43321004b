package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.apollogroup.tvplayer.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.UrlValidationUtils;

/**
 * Steps of the film / episode player chosen by kind:
 * 0 hides the playback controls;
 * 2 (background) signs in again to the provider after an expired session (HTTP 458) and replays
 *   the stream on success, or closes the player;
 * 10 plays the episode the intent now names;
 * 14, 15, 17 report that no subtitles could be fetched (no TMDB id, none found, error);
 * 18 reports an episode that is neither cached nor stored, 19 then closes the player;
 * 20 closes the player when the episode has no URL, 22 after an unexpected loading failure.
 */
public final class ReconnectTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public ReconnectTask(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (activity.playerView != null) {
                    activity.playerView.hideController();
                }
                return;
            case 2:
                new ActivityResultConsumer(activity, 1).accept(signIn(activity.getIntent()));
                return;
            case 10: {
                Intent intent = activity.getIntent();
                activity.episodeId = intent.getStringExtra("episodeId");
                activity.serieId = intent.getIntExtra("serieId", activity.serieId);
                activity.isSeries = activity.episodeId != null;
                activity.updateTitle(intent.getStringExtra("episodeTitle"));
                String url = activity.buildEpisodeUrl(intent);
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, activity.getString(R.string.toast_no_stream_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.playUrl(url);
                activity.updateEpisodeNavigation();
                return;
            }
            case 14:
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_no_tmdb_id), Toast.LENGTH_SHORT).show();
                return;
            case 15:
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_not_found), Toast.LENGTH_SHORT).show();
                return;
            case 17:
                Toast.makeText(activity, activity.getString(R.string.toast_subtitles_error), Toast.LENGTH_SHORT).show();
                return;
            case 18:
                Toast.makeText(activity, activity.getString(R.string.toast_episode_not_found), Toast.LENGTH_SHORT).show();
                return;
            case 20:
                Toast.makeText(activity, activity.getString(R.string.toast_no_stream_url), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            case 22:
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            default:
                // 19: nothing can play.
                activity.finish();
        }
    }

    /** player_api.php of the provider with the intent's account; its JSON when the account is active, else null. */
    public static JSONObject signIn(Intent intent) {
        String server = UrlValidationUtils.trimTrailingSlashes(intent.getStringExtra("serverUrl"));
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        if (TextUtils.isEmpty(server) || username == null || password == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String url = Uri.parse(server + "/player_api.php").buildUpon()
                    .appendQueryParameter("username", username)
                    .appendQueryParameter("password", password)
                    .build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONObject userInfo = json.optJSONObject("user_info");
            return userInfo != null && userInfo.optInt("auth", 0) == 1 ? json : null;
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Réauthentification impossible", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
