/*
 * Looks up movie ratings by IMDb id through a configurable proxy and turns each rating string into
 * a ProgressValue that holds display text and a 0-100 style number. fetchRatings reads the
 * normalised address from proxyUrl, sends a blocking GET with the shared OkHttpClient, and reads
 * the JSON Ratings array before falling back to the top-level imdbRating and Metascore fields.
 * parseRating handles the percent, fraction and plain-number formats and uses parseScore for the
 * numbers. Each failure path returns null instead of throwing, except for exceptions that
 * fetchRatings does not catch.
 */
package app.tmdb

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import okhttp3.Request
import app.common.ActivityHost
import app.sync.StringUtils
import app.ui.ProgressValue
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject

abstract class RatingsApi {
    companion object {
        private const val TAG = "RatingsApi"
        private const val PROXY_BASE_URL = "https://ratings-proxy.example"

        /** Setting: the ratings proxy's address (PROXY_BASE_URL unless pointed elsewhere). */
        @JvmField
        @Volatile
        var proxyBaseUrl: String = PROXY_BASE_URL

        @JvmField
        val client: OkHttpClient

        /**
         * Built once, when the companion object loads, with 8 s connect, 12 s read and 8 s write
         * timeouts, and shared by every fetch.
         */
        init {
            val builder = OkHttpClient.Builder()
            val unit = TimeUnit.SECONDS
            builder.connectTimeout(8L, unit)
            builder.readTimeout(12L, unit)
            builder.writeTimeout(8L, unit)
            builder.retryOnConnectionFailure(true)
            client = builder.build()
        }

        /**
         * Fetches ratings for a specific IMDb ID.
         * Returns the parsed ratings, or null on error / no data.
         */
        @JvmStatic
        fun fetchRatings(imdbId: String): ActivityHost? {
            // An unset proxy address returns null before any request is built.
            val base = proxyUrl
            if (TextUtils.isEmpty(base)) return null

            val id = imdbId.trim { it <= ' ' }
            if (id.isEmpty()) return null

            // Uri.Builder encodes the id, so an id with spaces or '&' cannot break the query.
            val url = Uri.parse(base).buildUpon().appendQueryParameter("r", "json").appendQueryParameter("i", id).build().toString()

            val requestBuilder = Request.Builder()
            // url() runs outside the try below, so an exception it throws for the built string is
            // not caught by this method.
            requestBuilder.url(url)
            requestBuilder.get()
            requestBuilder.header("Accept", "application/json")
            val request = requestBuilder.build()

            try {
                // execute() blocks the calling thread until a response or a timeout, and use
                // closes the response on every return path.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Ratings HTTP " + response.code + " for imdbId=" + id)
                        return null
                    }
                    val body = response.body ?: return null
                    val root = JSONObject(body.string())

                    // A missing Response field gives null, the comparison fails, and parsing
                    // continues. Only "False", in any case, means no match.
                    val responseField = root.optString("Response", null)
                    if ("False".equals(responseField, ignoreCase = true)) {
                        return null
                    }

                    var imdb: ProgressValue? = null
                    var metacritic: ProgressValue? = null
                    var rt: ProgressValue? = null

                    // Sources are matched by substring, so a later entry from the same source
                    // overwrites an earlier one. Entries whose Value does not parse, and unknown
                    // sources, are skipped.
                    val ratingsArray = root.optJSONArray("Ratings")
                    if (ratingsArray != null) {
                        var i = 0
                        while (i < ratingsArray.length()) {
                            val item = ratingsArray.optJSONObject(i)
                            if (item != null) {
                                val source = item.optString("Source", "")
                                val value = parseRating(item.optString("Value", ""))
                                if (value != null) {
                                    if (source.contains("Internet Movie Database")) {
                                        imdb = value
                                    } else if (source.contains("Rotten Tomatoes")) {
                                        rt = value
                                    } else if (source.contains("Metacritic")) {
                                        metacritic = value
                                    }
                                }
                            }
                            i++
                        }
                    }
                    // Fallback to imdbRating / Metascore fields
                    if (imdb == null) {
                        imdb = parseRating(root.optString("imdbRating", null))
                    }
                    // Rotten Tomatoes has no top-level fallback field, so rt comes only from the
                    // Ratings array.
                    if (metacritic == null) {
                        metacritic = parseRating(root.optString("Metascore", null))
                    }

                    val result = ActivityHost(imdb, rt, metacritic, 23)
                    // The result is returned only when at least one of the three ratings parsed.
                    return if (imdb != null || rt != null || metacritic != null) result else null
                }
            } catch (e: IOException) {
                Log.w(TAG, "Ratings fetch failed for imdbId=" + id, e)
                return null
            } catch (e: JSONException) {
                Log.w(TAG, "Ratings fetch failed for imdbId=" + id, e)
                return null
            }
        }

        @JvmStatic
        fun parseScore(value: String?): Double? {
            if (TextUtils.isEmpty(value)) return null
            try {
                return value!!.trim { it <= ' ' }.toDouble()
            } catch (e: NumberFormatException) {
                return null
            }
        }

        /**
         * Format a rating string into a short display string.
         * Supports inputs like "8.5/10", "85/100", "85%", "8.5".
         * Output values:
         * - Percentage-like scores (>10 and <=100): "85%"
         * - Scores out of 10 (or unknown scale <= 10): "8.5"
         *
         * Returns null if input is null/empty/invalid.
         */
        @JvmStatic
        fun parseRating(raw: String?): ProgressValue? {
            if (TextUtils.isEmpty(raw)) return null
            val trimmed = raw!!.trim { it <= ' ' }
            if (trimmed.isEmpty() || "N/A".equals(trimmed, ignoreCase = true)) return null
            if (trimmed.endsWith("%")) {
                val numPart = StringUtils.dropLast(1, 0, trimmed)
                var pctInt: Int? = null
                // If numPart is empty, not a whole integer (as with a decimal), or not above zero,
                // the method returns null.
                if (!TextUtils.isEmpty(numPart)) {
                    try {
                        pctInt = numPart.trim { it <= ' ' }.toInt()
                    } catch (e: NumberFormatException) {
                    }
                }
                if (pctInt != null && pctInt > 0) {
                    return ProgressValue("$pctInt%", pctInt, 1)
                }
                // If we can't parse, don't show garbage
                return null
            }
            val slash = trimmed.indexOf('/')
            // slash > 0 sends text that starts with '/' to the plain-number path, where parseScore
            // fails and null is returned.
            if (slash > 0) {
                val numRaw = trimmed.substring(0, slash).trim { it <= ' ' }
                val denRaw = trimmed.substring(slash + 1).trim { it <= ' ' }

                val num = parseScore(numRaw)
                val den = parseScore(denRaw)

                if (num == null || den == null || num <= 0.0 || den <= 0.0) {
                    return null
                }

                // Normalize to 0-100
                val percent = Math.round((num / den) * 100.0).toInt()

                // Decide display based on maximum scale
                if (den >= 99.0) {
                    // Score out of 100 -> show just % (e.g. 85%)
                    val pct = Math.round(num).toInt()
                    return ProgressValue("$pct%", percent, 1)
                } else if (den <= 10.5) {
                    // Score out of 10 -> show one decimal (e.g. 8.6)
                    return ProgressValue(String.format(Locale.US, "%.1f", num), percent, 1)
                }
                // Unknown scale (e.g. /5) -> show %
                return ProgressValue("$percent%", percent, 1)
            }

            // No "/" style. Determine context (percent chart or rating chart)
            val v = parseScore(trimmed)
            if (v == null || v <= 0.0) return null

            // Boundaries: "10" is not above 10, so it is shown as a rating "10.0" with value 100,
            // while "10.5" becomes "11%" with value 11.
            if (v > 10.0 && v <= 100.0) {
                // Treat as Percentage (0-100) -> round to integer
                val pct = Math.round(v).toInt()
                return ProgressValue("$pct%", pct, 1)
            }

            // Treat as Rating (0-10) -> 1 decimal place
            val pct = Math.round(v * 10.0).toInt()
            return ProgressValue(String.format(Locale.US, "%.1f", v), pct, 1)
        }

        // The ratings lookups go through the proxy, which holds the key: they run while its address is set ("" otherwise).
        @JvmStatic
        fun getApiKey(): String = proxyUrl

        @JvmStatic
        val proxyUrl: String
            get() {
                // The volatile field is read once, so the checks and the trimming all work on the
                // same value.
                val base: String = proxyBaseUrl
                if (TextUtils.isEmpty(base)) return ""
                var trimmed = base
                // Trailing slashes are removed one at a time while more than one character
                // remains, so "a/b//" becomes "a/b" and a lone "/" is kept.
                while (trimmed.endsWith("/") && trimmed.length > 1) {
                    trimmed = StringUtils.dropLast(1, 0, trimmed)
                }
                return trimmed
            }
    }
}
