package app.data;

import android.net.Uri;

import java.util.Locale;

/**
 * Which stream URLs the frame rate probe (MediaExtractor) leaves alone: adaptive playlists and
 * transport streams (slow or endless to open) and anything that is not http(s), file or content.
 */
public final class DataLoader {
    private DataLoader() {
    }

    public static boolean shouldSkip(String url) {
        if (url == null) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";
        if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("file") && !scheme.equals("content")) {
            return true;
        }
        String path = uri.getPath() != null ? uri.getPath().toLowerCase(Locale.ROOT) : "";
        return path.endsWith(".m3u8") || path.endsWith(".m3u") || path.endsWith(".ts") || path.endsWith(".mpd");
    }
}
