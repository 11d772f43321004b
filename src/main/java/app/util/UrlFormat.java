/*
 * Names the URL layouts a stream request can take; StreamRequest pairs one of them with a URL.
 */
package app.util;

/**
 * URL formats for streaming.
 */
public enum UrlFormat {
    QUERY_STREAMING,
    PATH_STREAM_START_DURATION_HLS,
    PATH_DURATION_START_STREAM_TS,
    PATH_DURATION_START_STREAM_M3U8,
    PATH_STREAM_START_DURATION_M3U8,
    QUERY_NO_STREAMING,

}
