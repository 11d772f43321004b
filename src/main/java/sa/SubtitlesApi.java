package sa;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import ke.s0_2;

/** The OpenSubtitles REST API (v1) as used by the subtitles repository. */
public interface SubtitlesApi {
    /** Subtitles of a film (tmdb_id) or an episode (parent_tmdb_id, season_number, episode_number), filtered by languages. */
    @s0_2.GET("subtitles")
    JsonObject searchSubtitles(@s0_2.QueryMap Map<String, String> query) throws IOException;

    /** The temporary download link of a subtitle file ({"file_id": id}). */
    @s0_2.POST("download")
    JsonObject requestDownload(@s0_2.Body Map<String, Object> body) throws IOException;
}
