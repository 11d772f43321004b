/*
 * Receives a background result and routes it to the UI of one of three activities, chosen by mode.
 * The stored BaseActivity is cast to that activity's type, so the activity passed in must match
 * the mode. Mode 0 hands series search results to GlobalSearchActivity. Mode 1 turns the active
 * playlist into a PlaylistInfo for M3ULoadingActivity, or reports that it is missing. Other modes
 * log a season result and post it to SerieDetailsActivity's handler.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import app.sync.StringUtils;
import app.tmdb.ChannelSelection;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class ResultConsumer3 implements Consumer {
    public final BaseActivity activity;
    /**
     * Playlist id that is carried into the search results and into the log messages.
     */
    public final long playlistId;
    public final int mode;

    public ResultConsumer3(BaseActivity arg1, long arg2, int mode) {
        this.mode = mode;
        this.activity = arg1;
        this.playlistId = arg2;
    }

    @Override
    public final void accept(Object arg6) {
        switch (mode) {
            case 0:
                List serieResults = (List)arg6;
                int dominant = GlobalSearchActivity.INITIAL_VALUE;
                ((GlobalSearchActivity)this.activity).runOnUiThread(new SearchResultsRunnable(((GlobalSearchActivity)this.activity), this.playlistId, serieResults, 1));
                break;
            case 1:
                PlaylistEntity activePlaylist = (PlaylistEntity)arg6;
                Pattern urlPattern = M3ULoadingActivity.URL_PATTERN;
                M3ULoadingActivity loadingActivity = (M3ULoadingActivity)this.activity;
                if (activePlaylist != null) {
                    // For type "id", the M3U URL is joined by StringUtils.buildUrl from the server
                    // URL and the URL-encoded username and password, then ends with the fixed
                    // m3u_plus/ts query; a username "a b" becomes "a%20b". Any other type uses the
                    // server URL as it is.
                    String url = "id".equals(activePlaylist.getType()) ? StringUtils.buildUrl(activePlaylist.getServerUrl(), "/get.php?username=", android.net.Uri.encode(activePlaylist.getUsername()), "&password=", android.net.Uri.encode(activePlaylist.getPassword())).append("&type=m3u_plus&output=ts").toString() : activePlaylist.getServerUrl();
                    PlaylistInfo info = new PlaylistInfo(activePlaylist.getName(), activePlaylist.getType(), url, activePlaylist.getServerUrl(), activePlaylist.getUsername(), activePlaylist.getPassword());
                    loadingActivity.runOnUiThread(new UiTask(loadingActivity, info, 15));
                } else {
                    // A playlist missing from the database is logged with its id, and the activity
                    // gets M3ULoadingTask mode 2 on the UI thread.
                    Log.e("FadeMove", "Playlist active (ID: " + this.playlistId + ") non trouv\u00e9e dans la DB!");
                    loadingActivity.runOnUiThread(new M3ULoadingTask(loadingActivity, 2));
                }

                break;
            default:
                ChannelSelection selection = (ChannelSelection)arg6;
                Pattern serieNumberPattern = SerieDetailsActivity.SERIES_NUMBER_PATTERN;
                SerieDetailsActivity detailsActivity = (SerieDetailsActivity)this.activity;
                detailsActivity.getClass();
                // The log records the season number, the episode count and whether a poster path
                // is present. The selection is then handled on the activity's handler as
                // SeasonResultTask mode 4.
                SerieDetailsActivity.logEvent(this.playlistId, "tmdb.tv.season",
                        "season=" + selection.seasonNumber + ", episodeCount=" + selection.episodes.size() + ", hasPoster="
                        + !TextUtils.isEmpty(selection.posterPath));
                detailsActivity.handler.post(new SeasonResultTask(detailsActivity, selection, 4));
                break;
        }
    }


}
