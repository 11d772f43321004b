/*
 * Downloads remote content in two ways. fetchBody runs a request on the shared OkHttp client and
 * wraps a successful response body in FetchedBody. openStream opens a URLConnection through
 * openConnectionFollowingRedirects and decompresses it according to the Content-Encoding header.
 * Both paths send the same User-Agent and ask for gzip or identity encoding, as the caller
 * chooses. unwrapGzipLayers works on any stream and detects gzip from its first two bytes instead.
 */
package app.util

import app.sync.StringUtils
import android.util.Log
import okhttp3.Request
import app.tmdb.FetchedBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import java.io.IOException
import java.io.InputStream
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

object HttpFetcher {

    @JvmField
    val protocols: List<Protocol> = Collections.unmodifiableList(
        listOf(Protocol.HTTP_2, Protocol.HTTP_1_1)
    )

    /**
     * Base client; fetchBody derives a client per call with newBuilder, which shares this client's
     * connection pool and dispatcher but sets its own timeouts.
     */
    @JvmField
    val httpClient: OkHttpClient =
        OkHttpClient.Builder()
            .protocols(protocols)
            .retryOnConnectionFailure(true)
            .build()

    @JvmStatic
    fun isXmltvUrl(url: URL): Boolean {
        // Case-insensitive substring test on path and query only, so "/get.php?type=XMLTV"
        // matches.
        val path = url.path?.lowercase(Locale.ROOT) ?: ""
        val query = url.query?.lowercase(Locale.ROOT) ?: ""
        return "xmltv" in path || "xmltv" in query
    }

    /**
     * Enveloppe [input] dans un GZIPInputStream si la connexion a envoyé
     * [HttpURLConnection.getContentEncoding] reportant gzip.
     */
    @JvmStatic
    fun unwrapGzip(connection: URLConnection, input: InputStream): InputStream {
        // Only the header is trusted, so both "gzip" and "x-gzip" match; a compressed body sent
        // without the header passes through unchanged.
        return if (connection is HttpURLConnection &&
            connection.contentEncoding?.lowercase(Locale.ROOT)?.contains("gzip") == true
        ) {
            GZIPInputStream(input)
        } else {
            input
        }
    }

    @JvmStatic
    fun openStream(
        urlString: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        useGzipAccepted: Boolean
    ): InputStream {
        val connection = openConnectionFollowingRedirects(
            url = URL(urlString),
            connectTimeoutMs = connectTimeoutMs,
            readTimeoutMs = readTimeoutMs,
            useGzipAccepted = useGzipAccepted
        )
        // The caller owns this stream and must close it. On the XMLTV path an error status
        // surfaces here, because HttpURLConnection throws when the input stream of a 4xx/5xx
        // response is opened.
        val base = connection.inputStream
        return unwrapGzip(connection, base)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun fetchBody(
        urlString: String,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        useGzipAccepted: Boolean
    ): FetchedBody {

        val requestBuilder = Request.Builder()
        requestBuilder.url(urlString)
        requestBuilder.header("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
        // Setting Accept-Encoding by hand turns off OkHttp's transparent gzip decoding, so an
        // accepted gzip body arrives still compressed.
        requestBuilder.header("Accept-Encoding", if (useGzipAccepted) "gzip" else "identity")
        val request = requestBuilder.build()

        val client = httpClient.newBuilder()
            .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .build()

        val response = client.newCall(request).execute()

        // Any non-2xx code closes the response and becomes an IOException.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} while fetching $urlString")
        }

        val body = response.body ?: run {
            response.close()
            throw IOException("Empty body for $urlString")
        }

        // The response stays open so its body can still be read through FetchedBody.
        return FetchedBody(body)
    }

    /**
     * Les URL XMLTV laissent HttpURLConnection suivre les redirections ; les autres
     * suivent au plus 5 redirections à la main et échouent sur un code HTTP >= 400.
     */
    @JvmStatic
    fun openConnectionFollowingRedirects(
        url: URL,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
        useGzipAccepted: Boolean
    ): URLConnection {

        var currentUrl = url
        // XMLTV URLs first let HttpURLConnection follow redirects itself, and the resulting
        // connection is returned without checking for 4xx or 5xx codes.
        if (isXmltvUrl(url)) {
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0"
            )
            connection.setRequestProperty("Accept-Encoding", if (useGzipAccepted) "gzip" else "identity")
            connection.instanceFollowRedirects = true
            connection.connect()
            // A redirect left unfollowed (for example across protocols) continues in the loop below.
            val xmltvLocation = if (connection.responseCode in 300..399) connection.getHeaderField("Location") else null
            if (xmltvLocation.isNullOrBlank()) {
                return connection
            }
            connection.disconnect()
            // The Location is resolved against the original URL, so "/epg.xml" keeps the host; the
            // manual loop then carries on from there.
            currentUrl = URL(url, xmltvLocation)
        }

        // Six passes allow the first request plus five redirects. A chain of five 302s that ends
        // in a 200 succeeds; a sixth 302 reaches the throw below.
        repeat(6) {
            val connection = currentUrl.openConnection()

            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0"
            )
            connection.setRequestProperty("Accept-Encoding", if (useGzipAccepted) "gzip" else "identity")
            // Non-HTTP schemes such as file: are returned before any request is made; HTTPS
            // connections subclass HttpURLConnection and stay in the loop.
            if (connection !is HttpURLConnection) {
                return connection
            }
            connection.instanceFollowRedirects = false

            val code = connection.responseCode
            if (code !in 300..399) {
                // Reading responseCode performs the request. A 1xx or 2xx connection is returned
                // still open; a 4xx or 5xx connection is closed first.
                if (code >= 400) {
                    connection.disconnect()
                    throw IOException("HTTP $code while fetching $currentUrl")
                }
                return connection
            }

            val location = connection.getHeaderField("Location")
            connection.disconnect()

            if (location.isNullOrBlank()) {
                throw IOException("Redirect without Location header when fetching $currentUrl")
            }

            currentUrl = URL(currentUrl, location)
        }

        throw IOException("Too many redirects while fetching $url")
    }

    /**
     * Si l'InputStream commence par des magic bytes GZIP (0x1f 0x8b), le décompresse
     * automatiquement. Supporte les doubles/triples GZIP (onion-GZIP).
     *
     * Retourne un PushbackInputStream prêt à lire, ou null si [input] est null.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unwrapGzipLayers(input: InputStream?, tag: String): PushbackInputStream? {
        if (input == null) return null

        val gzipMagic = 0x8b1f  // magic GZIP 0x1f 0x8b, lue octet de poids faible en premier
        val maxLayers = 5        // protection contre boucle infinie onion-GZIP

        var stream: InputStream = input
        var layers = 0
        var pushback: PushbackInputStream? = null

        while (true) {
            // Lire les 2 premiers octets sans consommer le flux (via PushbackInputStream)
            val currentPushback = PushbackInputStream(stream, 2)
            pushback = currentPushback
            val mustBytes = ByteArray(2)
            val bytesRead = currentPushback.read(mustBytes)

            // Remettre les octets lus
            if (bytesRead > 0) currentPushback.unread(mustBytes, 0, bytesRead)

            // Vérifier si c'est une magic GZIP
            if (bytesRead != 2) break
            val magic = (mustBytes[0].toInt() and 0xFF) or
                    ((mustBytes[1].toInt() and 0xFF) shl 8)

            if (magic != gzipMagic) break

            // C'est du GZIP → décompresser
            layers++
            if (layers > maxLayers) {
                throw IOException("Too many GZIP layers detected (>$maxLayers)")
            }

            Log.d(tag, "Flux GZIP détecté (couche $layers), décompression...")
            // The constructor reads the gzip header, so a corrupt header throws IOException here;
            // the next pass then peeks at the decompressed data for another layer.
            val gzipStream = GZIPInputStream(currentPushback)
            stream = gzipStream
        }

        if (layers > 0) {
            StringUtils.logWithCount(layers, "Flux décompressé (", " couche(s) GZIP)", tag)
        }

        // This is the pushback from the last pass, sitting over the newest GZIPInputStream, or
        // over the input itself when no layer was found.
        return pushback
    }
}
