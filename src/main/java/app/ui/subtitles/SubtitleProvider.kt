/*
 * Finds a subtitle for a TMDB id with two requests. A GET search keeps only the first file of the
 * first result, then a POST to the download endpoint with that file id returns the link. Both
 * requests go through request, which sends the key header and returns the reply body as text.
 */
package app.ui.subtitles

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** OpenSubtitles REST client: finds the best subtitle file for a TMDB id and returns its download link. */
open class SubtitleProvider(private val apiKey: String?) {

    open fun findSubtitleUrl(tmdbId: String, kind: SubtitleKind, season: Int?, episode: Int?, languages: List<String>): String? {
        // Without a key, no request is made and the result is null.
        if (apiKey.isNullOrEmpty()) return null
        val query = StringBuilder(BASE_URL).append("/subtitles?")
        // An episode is searched under its series id (parent_tmdb_id), adding season and episode
        // when given; a film is searched under its own id.
        query.append(if (kind == SubtitleKind.EPISODE) "parent_tmdb_id=" else "tmdb_id=").append(URLEncoder.encode(tmdbId, "UTF-8"))
        if (kind == SubtitleKind.EPISODE) {
            if (season != null) query.append("&season_number=").append(season)
            if (episode != null) query.append("&episode_number=").append(episode)
        }
        // Languages are sent as one comma-joined, URL-encoded value; for example, [en, fr] becomes
        // languages=en%2Cfr.
        if (languages.isNotEmpty()) query.append("&languages=").append(URLEncoder.encode(languages.joinToString(","), "UTF-8"))
        val data = JSONObject(request(URL(query.toString()), null)).optJSONArray("data") ?: return null
        if (data.length() == 0) return null
        val files = data.getJSONObject(0).optJSONObject("attributes")?.optJSONArray("files") ?: return null
        if (files.length() == 0) return null
        val fileId = files.getJSONObject(0).optLong("file_id")
        val download = JSONObject(request(URL("$BASE_URL/download"), JSONObject().put("file_id", fileId).toString()))
        return download.optString("link").takeIf { it.isNotEmpty() }
    }

    private fun request(url: URL, body: String?): String {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Api-Key", apiKey)
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "WaveIPTV v1")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // A reply with an error status makes inputStream throw, so the exception reaches the
            // caller; disconnect runs either way.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val BASE_URL = "https://api.opensubtitles.com/api/v1"
    }
}
