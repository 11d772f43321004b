package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;

import app.sheet.SheetController;
import validation.UrlCheckResult;

import com.apollogroup.tvplayer.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that clean, normalise and classify user-entered playlist and Xtream URLs.
 * Messages are only localized once appContext is set.
 */
public abstract class UrlValidationUtils {

    private static final String TAG = "UrlValidationUtils";
    public static Context appContext;

    // Pre-compiled regex patterns
    public static final Pattern PREFIX_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ\\s]{1,10}(https?://.*)", Pattern.CASE_INSENSITIVE);
    /**
     * The extension must end the path or sit right before a query. "/list.m3u?x=1" matches and
     * "/list.m3u/x" does not. Both m3u and m3u8 are accepted.
     */
    public static final Pattern PLAYLIST_PATTERN = Pattern.compile("\\.(m3u8?|pls|xspf)(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern SHORTENER_PATTERN = Pattern.compile("^https?://(tinyurl\\.com|bit\\.ly|goo\\.gl|short\\.link|t\\.co)/", Pattern.CASE_INSENSITIVE);
    public static final Pattern SHORT_URL_PATTERN = SHORTENER_PATTERN;
    public static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ0-9\\s]+$");
    /**
     * Finds the first ":digits" followed by "/" or the end, which may also be inside the path.
     * Five digits still allow 99999, so a range check follows.
     */
    public static final Pattern PORT_PATTERN = Pattern.compile(":(\\d{1,5})(?:/|$)");

    /**
     * Matched as substrings of the lower-cased URL, so they also hit in paths and queries.
     */
    public static final String[] UNSUPPORTED_SERVICES = {
            "iptvcompanion.web.app",
            "play.google.com",
            "apps.apple.com",
            "microsoft.com/store"
    };

    /**
     * Falls back to a fixed English message when appContext is unset.
     */
    public static String getString(int resId) {
        if (appContext != null) {
            return appContext.getString(resId);
        }
        return "Error message not available";
    }

    public static String applyHttps(String httpsUrl) {
        if (httpsUrl != null && httpsUrl.startsWith("https://")) {
            // Reemplazar https:// por http:// como alternativa
            String httpFallback = httpsUrl.replaceFirst("https://", "http://");
            Log.d(TAG, "Applying HTTPS to HTTP fallback: " + maskCredentials(httpsUrl) + " -> " + maskCredentials(httpFallback));
            return httpFallback;
        }
        return httpsUrl;
    }

    /**
     * Construye la URL Xtream M3U.
     * @param serverUrl Puede tener formato URL completa
     * @param username Nombre de usuario
     * @param password Contraseña
     * @return URL completa con username y password, lista para uso
     */
    public static String buildXtreamUrl(String serverUrl, String username, String password) {
        String base = serverUrl.trim();
        base = addHttpProtocol(base);
        // eliminar múltiples '/' finales
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return new StringBuilder(base)
                .append("/get.php?username=").append(Uri.encode(username))
                .append("&password=").append(Uri.encode(password))
                // Agregar parámetros para obtener M3U con salida en .ts
                .append("&type=m3u_plus")
                .append("&output=ts")
                .toString();
    }

    public static String buildM3uUrl(String serverUrl, String username, String password) {
        return buildXtreamUrl(serverUrl, username, password);
    }

    public static String toHttpUrl(String httpsUrl) {
        return applyHttps(httpsUrl);
    }

    public static String maskUrl(String url) {
        return maskCredentials(url);
    }

    public static String normalizeServerUrl(String serverUrl) {
        if (serverUrl == null) return null;
        return trimTrailingSlashes(addHttpProtocol(serverUrl.trim()));
    }

    public static String addHttpProtocol(String url) {
        // 1. Si la URL inicia con http:// o https://, retórnala sin cambios.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }

        // 2. Expresión regular que busca:
        //    ^[\w.-]+    => Uno o más caracteres de palabra, punto o guión al inicio de la URL.
        //    \.[\w]+     => Un punto seguido de uno o más caracteres de palabra.
        //    (:\d+)?    => Opcionalmente, dos puntos seguidos de uno o más dígitos (puerto).
        //    (/.*)?$    => Opcionalmente, una barra y el resto de la URL después del puerto o dominio.
        //
        //    Si match, significa que la URL parece un hostname básico con o sin puerto y/o path.
        if (url.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
            Log.d(TAG, "Adding http:// protocol to URL: " + maskCredentials(url));
            return "http://" + url;
        }

        // 3. Si no cumple ninguno de los casos anteriores, devuelve la URL tal cual.
        return url;
    }


    /**
     * Normalizes the provided URL by trimming whitespace and applying lightweight, well-known link
     * transformations. Currently this upgrades Google Drive share links (including
     * the user-content host) to a direct download endpoint, GitHub blob links to the raw CDN, and
     * Dropbox shared links to their direct download form so they can be fetched without HTML
     * wrappers.
     */
    public static String normalizeUrl(String input) {
        // Null stays null and blank input becomes empty. Input that the URL parser rejects is
        // returned trimmed but otherwise unchanged.
        if (input == null) return null;

        String trimmed = input.trim();
        if (trimmed.isEmpty()) return trimmed;

        try {
            java.net.URL u = new java.net.URL(trimmed);
            String host = u.getHost();
            String path = u.getPath();
            String query = u.getQuery();

            // Google Drive: accept user-content host, docs host, and standard drive hostnames then convert to direct export link
            String driveId = extractId(Uri.parse(trimmed));
            // The id may come from any host, so the host list below decides whether it is used;
            // ids found on other hosts are ignored.
            if (driveId != null) {
                if ("drive.usercontent.google.com".equalsIgnoreCase(host)
                        || "drive.google.com".equalsIgnoreCase(host)
                        || "www.drive.google.com".equalsIgnoreCase(host)
                        || "docs.google.com".equalsIgnoreCase(host)) {
                    return "https://docs.google.com/uc?export=download&id=" + Uri.encode(driveId);
                }
            }

            // GitHub: normalize repository blob URLs (and download links) to the raw CDN
            if ("github.com".equalsIgnoreCase(host) && path != null && path.contains("/blob/")) {
                // Only the path is kept, so github.com/o/r/blob/main/list.m3u becomes
                // raw.githubusercontent.com/o/r/main/list.m3u and any query is dropped.
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }

            if ("github.com".equalsIgnoreCase(host)
                    && query != null && query.contains("raw=1")) {
                if (path != null && path.contains("/blob/")) {
                    return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
                }
            }

            if ("gist.github.com".equalsIgnoreCase(host)) {
                // Convert gist viewer URLs into the raw CDN host
                return trimmed.replace("gist.github.com", "gist.githubusercontent.com");
            }

            // Dropbox: convert shared links to direct download links (dl=1 on dropboxusercontent)
            if ("www.dropbox.com".equalsIgnoreCase(host) || "dropbox.com".equalsIgnoreCase(host)) {
                // Replacements apply to the whole string, not just the host. The new host no
                // longer contains "dropbox.com", so the second replace leaves it as is.
                String converted = trimmed
                        .replace("www.dropbox.com", "dl.dropboxusercontent.com")
                        .replace("dropbox.com", "dl.dropboxusercontent.com");
                // Only an existing dl=0 is flipped; links without a dl parameter get none added.
                if (converted.contains("dl=0")) {
                    converted = converted.replace("dl=0", "dl=1");
                }
                return converted;
            }
        } catch (Exception ignored) {
            return trimmed;
        }

        return trimmed;
    }

    // ================================================
    // Google Drive helpers
    // ================================================
    public static String extractId(Uri u) {
        if (u == null) return null;
        String qp = u.getQueryParameter("id");
        if (qp != null && !(qp = qp.trim()).isEmpty()) return qp;
        List<String> p = u.getPathSegments();
        if (p == null || p.isEmpty()) return null;
        for (int i = 0; i + 2 < p.size(); i++) {
            if ("file".equalsIgnoreCase(p.get(i)) && "d".equalsIgnoreCase(p.get(i + 1))) {
                String s = p.get(i + 2);
                return s != null && !(s = s.trim()).isEmpty() ? s : null;
            }
        }
        for (int i = 0; i + 1 < p.size(); i++) {
            if ("d".equalsIgnoreCase(p.get(i))) {
                String s = p.get(i + 1);
                return s != null && !(s = s.trim()).isEmpty() ? s : null;
            }
        }
        return null;
    }

    public static String trimTrailingSlashes(String url) {
        if (url == null) return null;
        String result = url.trim();
        // eliminar múltiples '/' finales
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Enmascarar credenciales en URLs para logs de manera segura
     * Reemplaza username y password con "***" en URLs de Xtream
     * Ejemplos:
     * "http://server.com:8080/get.php?username=user&password=pass" 
     *   -> "http://server.com:8080/get.php?username=***&password=***"
     * "http://server.com/path?username=user&password=pass&download=1"
     *   -> "http://server.com/path?username=***&password=***&download=1"
     */
    public static String maskCredentials(String url) {
        // Null yields the text "null" so the result can go straight into logs. Keys match
        // anywhere, and empty values such as "password=&" are left as is.
        if (url == null) return "null";

        String result = url;

        // Enmascarar username en cualquier parte de la URL
        result = result.replaceAll("username=[^&]+", "username=***");

        // Enmascarar password en cualquier parte de la URL
        result = result.replaceAll("password=[^&]+", "password=***");

        return result;
    }

    public static UrlCheckResult validate(String inputUrl) {
        SheetController check = validateUrl(inputUrl);
        return new UrlCheckResult(check.value, check.error, check.type, check.valid);
    }

    /**
     * Valida la URL y detecta su tipo.
     */
    public static SheetController validateUrl(String inputUrl) {
        if (inputUrl == null || inputUrl.trim().isEmpty()) {
            return SheetController.error(getString(R.string.error_url_empty));
        }

        inputUrl = inputUrl.trim();

        // Early validation: Check if the input looks like plain text rather than a URL
        Matcher textMatcher = VALID_TEXT_PATTERN.matcher(inputUrl);
        // Input with neither "://" nor a dot is treated as plain text; for example, "my playlist"
        // is rejected here.
        if ((!inputUrl.contains("://") && !inputUrl.contains("."))
                || (textMatcher.matches() && !inputUrl.contains("://") && !inputUrl.matches("^[\\w.-]+\\.[\\w]+.*"))) {
            return SheetController.error(getString(R.string.error_url_invalid_plain_text));
        }

        // Limpiar prefijos no deseados antes del protocolo usando pattern pre-compilado
        Matcher matcher = PREFIX_PATTERN.matcher(inputUrl);
        // This runs before addHttpProtocol, so only prefixes in front of an explicit http(s)://
        // are removed.
        if (matcher.find()) {
            String cleanedUrl = matcher.group(1);
            Log.d(TAG, "Cleaned accidental prefix from URL: " + maskCredentials(inputUrl) + " -> " + maskCredentials(cleanedUrl));
            inputUrl = cleanedUrl;
        }

        // Agregar protocolo si falta
        inputUrl = addHttpProtocol(inputUrl);

        // Validar formato: protocolo y host (IP o dominio)
        try {
            URL url = new URL(inputUrl);
            String host = url.getHost();
            String protocol = url.getProtocol();

            // Validar protocolo permitido
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return SheetController.error(getString(R.string.error_url_invalid_format));
            }

            // Validar host (debe ser IP válida o dominio válido)
            if (host == null || host.isEmpty()) {
                return SheetController.error(getString(R.string.error_url_invalid_format));
            }

            // Validar que sea IP o dominio válido
            boolean isValidHost =
                    Patterns.DOMAIN_NAME.matcher(host).matches() ||
                            Patterns.IP_ADDRESS.matcher(host).matches();

            // The host must match Android's DOMAIN_NAME or IP_ADDRESS pattern; URL parsing alone
            // accepts more.
            if (!isValidHost) {
                return SheetController.error(getString(R.string.error_url_invalid_format));
            }

        } catch (MalformedURLException e) {
            return SheetController.error(getString(R.string.error_url_invalid_format));
        }

        String lowerUrl = inputUrl.toLowerCase();

        // Validar servicios no soportados
        for (String service : UNSUPPORTED_SERVICES) {
            if (lowerUrl.contains(service)) {
                return SheetController.error(getString(R.string.error_service_not_supported));
            }
        }


        // Validar puerto usando pattern pre-compilado
        Matcher portMatcher = PORT_PATTERN.matcher(inputUrl);
        // Only the first ":digits" match is checked; 0 and 70000 are rejected. Five digits keep
        // parsing well inside int range.
        if (portMatcher.find()) {
            try {
                int port = Integer.parseInt(portMatcher.group(1));
                if (port < 1 || port > 65535) {
                    return SheetController.error(getString(R.string.error_invalid_port));
                }
            } catch (NumberFormatException e) {
                return SheetController.error(getString(R.string.error_invalid_port));
            }
        }

        // Tipo de URL: 1 = Xtream Codes, 2 = playlist M3U
        int urlType;

        // Detectar tipo de URL: Xtream Codes vs Playlist
        if (XtreamUrlDetector.looksLikeXtreamUrl(inputUrl)) {
            urlType = 1;
        } else if (isPlaylistUrl(inputUrl)) {
            urlType = 2;
        } else {
            // Fuentes genéricas o sin extensión: tratarlas como playlist M3U
            String urlLower = inputUrl.toLowerCase();
            if (urlLower.contains("/playlist") ||
                    urlLower.contains("/channels") ||
                    urlLower.contains("github.com") ||
                    urlLower.contains("githubusercontent.com") ||
                    urlLower.contains("dropbox.com")) {
                urlType = 2;
            } else {
                urlType = 2; // Tratar cualquier fuente como playlist
            }
        }

        // Validación específica por tipo
        if (urlType == 1) {
            // Xtream URLs need non-empty username and password query parameters; playlist URLs
            // skip this check.
            try {
                Uri uri = Uri.parse(inputUrl);
                String username = uri.getQueryParameter("username");
                String password = uri.getQueryParameter("password");
                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    return SheetController.error(getString(R.string.error_xtream_missing_params));
                }
            } catch (Exception e) {
                return SheetController.error(getString(R.string.error_xtream_missing_params));
            }
        }

        // urlType is 1 or 2 here, and the URL passed on is the cleaned, protocol-prefixed form,
        // not the raw input.
        return new SheetController(inputUrl, null, urlType, true);
    }

    private static boolean isPlaylistUrl(String url) {
        return PLAYLIST_PATTERN.matcher(url).find();
    }
}
