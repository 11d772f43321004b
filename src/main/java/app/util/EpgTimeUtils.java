/*
 * Normalizes EPG timestamps of the form yyyyMMddHHmmss, with an optional offset, into UTC written
 * as yyyyMMddHHmmss +0000. normalizeTimestamp matches the input against timestampPattern, turns
 * the offset into minutes, shifts the wall-clock time by that amount in a UTC Calendar and formats
 * it back. Inputs it cannot convert are returned trimmed but otherwise unchanged. Every result,
 * converted or not, is stored in the shared cache through putCache, keyed by the trimmed input.
 */
package app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilitaires pour les timestamps EPG.
 */
public abstract class EpgTimeUtils {

    /**
     * Group 1 is exactly 14 digits. Group 2 is optional and is either Z or a sign, two digits, an
     * optional colon and two more digits, possibly preceded by whitespace. Any other shape fails
     * matches().
     */
    public static final Pattern timestampPattern = Pattern.compile("^(\\d{14})(?:\\s*([+-]\\d{2}:?\\d{2}|Z))?$");
    /**
     * Shared across threads; it maps each trimmed input to its normalized form, including inputs
     * that were returned unchanged.
     */
    public static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    /**
     * Ajoute " +0000" à un timestamp de 14 caractères.
     */
    public static String withUtcOffset(String timestamp) {
        // Null and strings of any other length pass through untouched.
        return (timestamp != null && timestamp.length() == 14) ? timestamp.concat(" +0000") : timestamp;
    }

    /**
     * ConcurrentHashMap rejects null values, and normalizeTimestamp reads a null from get as a
     * miss, so null is never stored.
     */
    public static void putCache(String key, String value) {
        if (value == null) return;
        // Vider le cache lorsqu'il devient trop grand
        if (cache.size() >= 32768) {
            // The whole map is dropped at 32768 entries rather than evicting single keys, so
            // lookups start cold after each clear.
            cache.clear();
        }
        cache.put(key, value);
    }

    /**
     * @return le timestamp converti au format "yyyyMMddHHmmss +0000", ou l'entrée
     *         nettoyée si aucun décalage n'est reconnu
     */
    public static String normalizeTimestamp(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        // Whitespace-only input comes back as the empty string and is not cached.
        if (trimmed.isEmpty()) return trimmed;

        String cachedValue = cache.get(trimmed);
        if (cachedValue != null) return cachedValue;

        Matcher matcher = timestampPattern.matcher(trimmed);
        if (!matcher.matches()) {
            putCache(trimmed, trimmed);
            return trimmed; // format non reconnu — retourner tel quel
        }

        String base         = matcher.group(1);
        String offsetToken  = matcher.group(2);

        // Fourteen digits with no offset are treated as already final and returned as they are,
        // without appending +0000.
        if (offsetToken == null) {
            putCache(trimmed, trimmed);
            return trimmed;
        }

        // Déjà en UTC — pas de conversion nécessaire
        if ("Z".equalsIgnoreCase(offsetToken)
                || "+0000".equals(offsetToken)
                || "+00:00".equals(offsetToken)) {
            String normalized = withUtcOffset(base);
            putCache(trimmed, normalized);
            return normalized;
        }

        // Extraire les minutes d'offset depuis le token (ex. "+0100" → 60)
        int offsetMinutes = Integer.MIN_VALUE;
        try {
            // Removing the colon lets "+05:30" and "+0530" parse alike: the sign is taken from
            // char 0, hours from chars 1-2 and minutes from chars 3-4. For example, "+05:30" gives
            // 330 and "-03:00" gives -180.
            String digits = offsetToken.replace(":", "");
            if (digits.length() >= 5) {
                int sign  = digits.charAt(0) == '-' ? -1 : 1;
                int hours = Integer.parseInt(digits.substring(1, 3));
                int mins  = Integer.parseInt(digits.substring(3, 5));
                offsetMinutes = sign * (hours * 60 + mins);
            }
        } catch (Exception e) {
            Log.w("EpgTimeUtils", "Failed to extract offset minutes from: " + offsetToken, e);
        }

        // Integer.MIN_VALUE marks an offset that could not be read; such input is cached and
        // returned trimmed.
        if (offsetMinutes == Integer.MIN_VALUE) {
            putCache(trimmed, trimmed);
            return trimmed;
        }

        // Convertir "YYYYMMDDHHmmss" → ms UTC via Calendar
        long utcMillis = Long.MIN_VALUE;
        if (base != null && base.length() == 14) {
            try {
                int y  = Integer.parseInt(base.substring(0, 4));
                int mo = Integer.parseInt(base.substring(4, 6)) - 1; // Calendar utilise 0-indexé
                int d  = Integer.parseInt(base.substring(6, 8));
                int h  = Integer.parseInt(base.substring(8, 10));
                int mi = Integer.parseInt(base.substring(10, 12));
                int s  = Integer.parseInt(base.substring(12, 14));

                // A UTC calendar keeps local daylight-saving rules out of the arithmetic. The
                // default lenient calendar rolls values over, so subtracting 60 minutes from
                // 00:30:00 yields 23:30:00 of the previous day.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.set(y, mo, d, h, mi, s);
                // set(y, mo, d, h, mi, s) keeps the milliseconds of the current time, so they are
                // zeroed explicitly.
                cal.set(Calendar.MILLISECOND, 0);

                // Le timestamp local moins l'offset donne l'instant UTC
                cal.add(Calendar.MINUTE, -offsetMinutes);
                utcMillis = cal.getTimeInMillis();
            } catch (Exception e) {
                Log.w("EpgTimeUtils", "Failed to convert base timestamp to UTC millis: " + base, e);
            }
        }

        // Long.MIN_VALUE flags a failed conversion, which is handled like an unreadable offset.
        if (utcMillis == Long.MIN_VALUE) {
            putCache(trimmed, trimmed);
            return trimmed;
        }

        // Formater ms UTC → "YYYYMMDDHHmmss +0000"
        String normalized;
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe
            // and this method can run concurrently. The quoted literal appends " +0000" directly.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss' +0000'", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            normalized = utcFormat.format(new Date(utcMillis));
        } catch (Exception e) {
            Log.w("EpgTimeUtils", "Failed to format UTC timestamp, millis=" + utcMillis, e);
            // Solution de repli : formater sans suffixe puis ajouter " +0000"
            normalized = withUtcOffset(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(utcMillis)));
        }
        // Once the converted string is cached, a repeated input skips the regex, offset parsing
        // and Calendar work.
        putCache(trimmed, normalized);
        return normalized;
    }
}
