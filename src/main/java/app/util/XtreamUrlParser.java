package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.apollogroup.tvplayer.R;

import app.sync.StringUtils;
import app.sheet.SheetController;
import xtream.XtreamCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser spécialisé pour les URLs Xtream Codes.
 * Extrait les informations d'authentification et les paramètres des URLs Xtream.
 */
public abstract class XtreamUrlParser {

    // Context pour accéder aux ressources
    public static Context appContext;

    // Patterns pour identifier les URLs Xtream réelles (pas les URLs M3U génériques)
    public static final Pattern credentialsUrlPattern = Pattern.compile(
        "/(get\\.php|player_api\\.php|panel_api\\.php|xmltv\\.php)\\?.*username=.*password=",
        Pattern.CASE_INSENSITIVE
    );

    // Pattern pour extraire le serveur (protocole + domaine + port optionnel)
    public static final Pattern serverUrlPattern = Pattern.compile(
        "^(https?://[^/]+(?::\\d+)?)", 
        Pattern.CASE_INSENSITIVE
    );

    // Pattern pour valider les ports dans les URLs
    public static final Pattern portPattern = Pattern.compile(":(\\d{1,5})(?:/|$)");

    
    /**
     * Extrait l'URL du serveur d'une URL Xtream complète.
     * @param fullUrl URL Xtream complète
     * @return URL du serveur (protocole + domaine + port optionnel) ou null si non trouvé
     */
    public static String extractServerUrl(String fullUrl) {
        Matcher matcher = serverUrlPattern.matcher(fullUrl);
        if (matcher.find()) {
            String server = matcher.group(1);

            // Supprimer tout chemin supplémentaire après le port
            int pathIndex = server.indexOf('/', server.indexOf("://") + 3);
            if (pathIndex > 0) {
                server = server.substring(0, pathIndex);
            }

            // Normaliser l'URL : supprimer tous les slashes de fin
            while (server.endsWith("/")) {
                server = StringUtils.dropLast(1, 0, server);
            }

            return server;
        }

        // Returned when the input lacks an http or https scheme at its very start.
        return null;
    }

    /**
     * Récupère une chaîne depuis les ressources, avec un message par défaut si le contexte est absent.
     */
    public static String getResourceString(int resourceId) {
        // Callers always get a non-null message, even before appContext has been assigned.
        return appContext != null ? appContext.getString(resourceId) : "Error message not available";
    }

    /**
     * Vérifie si une URL correspond à une URL Xtream réelle (pas M3U générique).
     * 
     * @param url URL à vérifier
     * @return true si l'URL est clairement une URL Xtream
     */
    public static boolean looksLikeXtreamUrl(String url) {
        // Vérification positive: URL contient des patterns d'API Xtream
        if (credentialsUrlPattern.matcher(url).find()) {
            return true; // C'est une URL d'API Xtream avec credentials
        }

        // Vérifications supplémentaires pour éviter les faux positifs
        boolean hasXtreamParameters = url.contains("username") && url.contains("password");

        // This looser check accepts any URL containing both words anywhere, even inside other
        // parameter names or values.
        if (hasXtreamParameters) {
            // Vérifier si l'URL a un port valide (souvent utilisé avec Xtream)
            Matcher portMatcher = portPattern.matcher(url);
            if (portMatcher.find()) {
                try {
                    int port = Integer.parseInt(portMatcher.group(1));
                    return port > 0 && port <= 65535; // Port valide
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            // Both words are present but there is no explicit port, so the URL is accepted.
            return true; // A des paramètres mais pas de port explicite
        }

        // Ne pas détecter les URLs M3U génériques comme des URLs Xtream
        return false;
    }

    /**
     * Parse une URL Xtream complète et extrait les informations d'authentification.
     *
     * @param fullUrl URL Xtream complète
     * @return XtreamCredentials contenant les informations extraites ou un message d'erreur
     */
    public static XtreamCredentials parseXtreamUrl(String fullUrl) {
        // Validation préliminaire
        if (fullUrl == null || fullUrl.trim().isEmpty()) {
            // Null or whitespace-only input is rejected before validateUrl sees it.
            return XtreamCredentials.failure(getResourceString(R.string.error_url_empty));
        }

        // Utilisation de UrlValidationUtils.validateUrl() pour valider l'URL
        SheetController urlValidation = UrlValidationUtils.validateUrl(fullUrl);
        if (!urlValidation.valid) {
            return XtreamCredentials.failure((String) urlValidation.error);
        }

        // Utiliser l'URL nettoyée
        String cleanedUrl = (String) urlValidation.value;
        // Credentials are masked so that they never reach the log in clear text.
        Log.d("XtreamUrlParser", "Parsing cleaned URL: " + UrlValidationUtils.maskCredentials(cleanedUrl));

        // Seul le type d'URL Xtream est accepté
        if (urlValidation.type != 1) {
            return XtreamCredentials.failure(getResourceString(R.string.error_xtream_url_format_not_recognized));
        }

        try {
            Uri uri = Uri.parse(cleanedUrl);

            // Extraire le serveur de l'URL nettoyée
            String server = extractServerUrl(cleanedUrl);
            if (server == null) {
                return XtreamCredentials.failure(getResourceString(R.string.error_cannot_extract_server_url));
            }

            // Extraire les paramètres de query
            HashMap<String, String> queryParams = parseQueryParams(uri);
            // Lookups are exact and case-sensitive, so a parameter spelled "Username=" is not
            // found and leads to the missing-username error.
            String username = queryParams.get("username");
            String password = queryParams.get("password");

            if (username == null || username.isEmpty()) {
                return XtreamCredentials.failure(getResourceString(R.string.error_username_missing_in_url));
            }

            if (password == null || password.isEmpty()) {
                return XtreamCredentials.failure(getResourceString(R.string.error_password_missing_in_url));
            }

            // Les identifiants sont déjà décodés par parseQueryParams()

            // Retirer les paramètres déjà extraits pour éviter les doublons
            queryParams.remove("username");
            // Whatever query parameters remain are returned as extra parameters.
            queryParams.remove("password");

            return new XtreamCredentials(server, username, password, true, null, queryParams);

        } catch (Exception e) {
            Log.e("XtreamUrlParser", getResourceString(R.string.error_parsing_url), e);
            // Inclure le message d'erreur original si disponible
            String errorMessage = getResourceString(R.string.error_parsing_url) + ": " + e.getMessage();
            return XtreamCredentials.failure(errorMessage);
        }
    }
    
    /**
     * Parse les paramètres de query d'une URI et les stocke dans une map.
     */
    public static HashMap<String, String> parseQueryParams(Uri uri) {
        // The returned map is never null; on error it holds the pairs parsed so far.
        HashMap<String, String> params = new HashMap<>();

        try {
            if (uri == null) {
                return params;
            }

            // The encoded query is split first, then each key and value is decoded, so an encoded
            // '&' or '=' inside a value does not take part in the split.
            String queryString = uri.getEncodedQuery();
            if (queryString != null) {
                String[] pairs = queryString.split("&");
                for (String pair : pairs) {
                    // The split is on the first '=' only, so "a=b=c" gives key "a" and value
                    // "b=c". Pairs such as "k", "=v" or "k=" are dropped. For a repeated key, the
                    // last value wins.
                    int equalIndex = pair.indexOf("=");
                    // Ignorer les paires sans clé ou sans valeur
                    if (equalIndex > 0 && equalIndex < pair.length() - 1) {
                        String key = URLDecoder.decode(pair.substring(0, equalIndex), "UTF-8");
                        String value = URLDecoder.decode(pair.substring(equalIndex + 1), "UTF-8");
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("XtreamUrlParser", getResourceString(R.string.error_parsing_parameters), e);
        }

        return params;
    }

    /**
     * Génère une URL Xtream Codes complète à partir des identifiants séparés.
     * C'est l'opération inverse de parseXtreamUrl().
     * 
     * Valide l'URL générée en interne avant de la retourner.
     */
    public static XtreamCredentials validateCredentials(String serverUrl, String username, String password) {
        return buildFromCredentials(serverUrl, username, password);
    }

    public static XtreamCredentials buildFromCredentials(String serverUrl, String username, String password) {
        // Validation des paramètres
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            return XtreamCredentials.failure(getResourceString(R.string.error_server_url_empty));
        }

        // Whitespace-only credentials are rejected here, just like null.
        if (username == null || username.trim().isEmpty()) {
            return XtreamCredentials.failure(getResourceString(R.string.error_username_empty));
        }

        if (password == null || password.trim().isEmpty()) {
            return XtreamCredentials.failure(getResourceString(R.string.error_password_empty));
        }

        // Construire l'URL
        String fullUrl = UrlValidationUtils.buildXtreamUrl(serverUrl, username, password);
        
        // Valider l'URL générée en utilisant UrlValidationUtils
        SheetController validation = UrlValidationUtils.validateUrl(fullUrl);
        // The generated URL goes through the same validation as user input, so a malformed
        // serverUrl fails here.
        if (!validation.valid) {
            return XtreamCredentials.failure((String) validation.error);
        }

        // Extraire le serveur de l'URL validée
        String validatedUrl = (String) validation.value;
        String extractedServer = extractServerUrl(validatedUrl);
        if (extractedServer == null) {
            return XtreamCredentials.failure(getResourceString(R.string.error_cannot_extract_server_url));
        }

        // The returned fields are trimmed, while the URL built above received the values exactly
        // as they were passed in.
        username = username.trim();
        password = password.trim();

        // Unlike parseXtreamUrl, no extra parameters are carried over.
        HashMap<String, String> queryParams = new HashMap<>();
        return new XtreamCredentials(
            extractedServer,
            username,
            password,
            true,
            null,
            queryParams
        );
    }
}
