package app.tmdb

import java.io.Closeable
import okhttp3.ResponseBody

/** An open HTTP response body handed to the caller, who closes it. */
class FetchedBody(val body: ResponseBody) : Closeable {
    override fun close() = body.close()
}
