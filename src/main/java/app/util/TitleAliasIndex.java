/*
 * Maps normalized channel names and their variants to a resolved id and to a channel number. Any
 * key on which two entries disagree is dropped for good. fromDatabase fills both maps from a
 * playlist's channels. register then checks a title's variants against them, records alias
 * entries, and queues number-to-id pairs, which drainPending hands out once and clears. Both
 * building and lookup go through normalizeKey and aliasVariants, so keys share one form.
 */
package app.util;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;


import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Index de correspondance entre titres normalisés et identifiants des éléments d'une playlist,
 * permettant de retrouver un élément lorsqu'un nom est fourni à la place d'un identifiant.
 */
public final class TitleAliasIndex {

    /**
     * Matches a prefix of 1 to 18 letters, digits or &+._- followed by a colon, and captures the
     * rest. For example, "fr: news 24" captures "news 24".
     */
    public static final Pattern prefixPattern =
        Pattern.compile("^[\\p{L}\\p{N}&+._-]{1,18}\\s*:\\s*(.+)$");

    /**
     * Maps a variant key to a resolved id. A key seen with two different ids moves to
     * ambiguousKeys and is never put back.
     */
    public final HashMap<String, String> keyToTitle;
    public final HashSet<String> ambiguousKeys;
    /**
     * Maps a variant key to a channel number, with the same ambiguity rule tracked in
     * ambiguousNumberKeys.
     */
    public final HashMap<String, Integer> keyToNumber;
    public final HashSet<String> ambiguousNumberKeys;
    /**
     * Maps an id key to the title value recorded by register; a second, different value moves the
     * key to ambiguousAliases.
     */
    public final HashMap<String, String> aliasTitles;
    public final HashSet<String> ambiguousAliases;
    /**
     * Queue of channel number to id key, filled by register and emptied by drainPending.
     */
    public final HashMap<Integer, String> pendingIdNames;



    public TitleAliasIndex(HashMap<String, String> keyToTitle,
                    HashSet<String> ambiguousKeys,
                    HashMap<String, Integer> keyToNumber,
                    HashSet<String> ambiguousNumberKeys) {
        this.keyToTitle = keyToTitle;
        this.ambiguousKeys = ambiguousKeys;
        this.keyToNumber = keyToNumber;
        this.ambiguousNumberKeys = ambiguousNumberKeys;
        this.aliasTitles = new HashMap<>();
        this.ambiguousAliases = new HashSet<>();
        this.pendingIdNames = new HashMap<>();
    }

    /**
     * Construit l'index à partir des éléments d'une playlist. Une clé associée à plusieurs
     * valeurs différentes est marquée comme ambiguë et n'est plus utilisée.
     */
    public static TitleAliasIndex fromDatabase(AppDatabase database, long playlistId) {
        HashMap<String, String> keyToTitle = new HashMap<>();
        HashSet<String> ambiguousKeys = new HashSet<>();
        HashMap<String, Integer> keyToNumber = new HashMap<>();
        HashSet<String> ambiguousNumberKeys = new HashSet<>();
        // A null database or a non-positive playlist id yields an empty index.
        if (database != null && playlistId > 0L) {
            try {
                for (ChaineTVEntity entry : (ArrayList<ChaineTVEntity>) database.getChaineTVDao().findAllByPlaylist(playlistId)) {
                    if (entry == null) {
                        continue;
                    }
                    String resolvedId = AppUtils.resolveTvgId(null, entry.tvgId, entry.name, null);
                    // Entries without a resolvable id are left out of both maps, including their
                    // numbers.
                    if (resolvedId == null || resolvedId.isEmpty()) {
                        continue;
                    }
                    Set<String> variants = aliasVariants(entry.name);
                    if (variants.isEmpty()) {
                        continue;
                    }
                    for (String variant : variants) {
                        String existing = keyToTitle.get(variant);
                        if (existing == null) {
                            // Checking the ambiguous set stops a third entry from re-adding a key
                            // that was already removed.
                            if (!ambiguousKeys.contains(variant)) {
                                keyToTitle.put(variant, resolvedId);
                            }
                        } else if (!existing.equals(resolvedId)) {
                            keyToTitle.remove(variant);
                            ambiguousKeys.add(variant);
                        }
                        // Numbers are tracked apart from ids. Two entries named "news 24" with
                        // numbers 5 and 7 make that key number-ambiguous even if they share an id.
                        int number = entry.channelNumber;
                        Integer existingNumber = keyToNumber.get(variant);
                        if (existingNumber == null) {
                            if (!ambiguousNumberKeys.contains(variant)) {
                                keyToNumber.put(variant, number);
                            }
                            continue;
                        }
                        if (existingNumber.intValue() != number) {
                            keyToNumber.remove(variant);
                            ambiguousNumberKeys.add(variant);
                        }
                    }
                }
            } catch (Exception ignored) {
                // Index partiel en cas d'erreur de lecture
            }
        }
        return new TitleAliasIndex(keyToTitle, ambiguousKeys, keyToNumber, ambiguousNumberKeys);
    }

    /**
     * Returns a copy and clears the queue, so each pair is handed out once; with nothing queued,
     * the shared empty map is returned.
     */
    public Map<Integer, String> drainPending() {
        if (pendingIdNames.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Integer, String> snapshot = new HashMap<>(pendingIdNames);
        pendingIdNames.clear();
        return snapshot;
    }

    public void register(String resolvedId, String title) {
        Set<String> variants = aliasVariants(title);
        if (variants.isEmpty()) {
            return;
        }
        // The number and current id are looked up by the full normalized title only, while the
        // consensus below checks every variant.
        String normalized = normalizeKey(title);
        Integer number = null;
        if (normalized != null && !ambiguousNumberKeys.contains(normalized)) {
            number = keyToNumber.get(normalized);
        }

        String current = null;
        if (normalized != null && !ambiguousKeys.contains(normalized)) {
            current = keyToTitle.get(normalized);
        }

        // Set only if every non-ambiguous variant that has an id maps to the same id. Two variants
        // mapping to different ids give null.
        String unanimousCanonical = null;
        for (String variant : variants) {
            if (ambiguousKeys.contains(variant)) {
                continue;
            }
            String canonical = keyToTitle.get(variant);
            if (canonical == null) {
                continue;
            }
            if (unanimousCanonical == null) {
                unanimousCanonical = canonical;
            } else if (!unanimousCanonical.equals(canonical)) {
                unanimousCanonical = null;
                break;
            }
        }
        // Without a consensus id and without a known number, nothing is recorded.
        if (unanimousCanonical == null && number == null) {
            return;
        }

        String resolvedTitle = unanimousCanonical;
        String idKey;
        if (resolvedId == null) {
            idKey = null;
        } else {
            // Trim l'id avant sanitize pour qu'un id avec espaces parasites donne la même clé
            String trimmedId = resolvedId.trim();
            if (trimmedId.isEmpty()) {
                // Id vide : marqueur dédié, aucun nom en attente n'est enregistré pour lui
                idKey = "__empty__";
            } else {
                idKey = AppUtils.sanitizeOrEmpty(trimmedId);
                if (idKey.isEmpty()) {
                    idKey = null;
                }
            }
        }

        // With a real id, the title's known number is queued for that id unless the title already
        // maps to the same id. The recorded alias value then becomes the id itself.
        if (idKey != null && !"__empty__".equals(idKey)) {
            if (number != null && (current == null || !idKey.equals(current))) {
                pendingIdNames.put(number, idKey);
            }
            resolvedTitle = idKey;
        }
        // With the "__empty__" marker, the consensus id is recorded instead, so two different
        // consensus ids make that key ambiguous.
        if (resolvedTitle != null && idKey != null && !ambiguousAliases.contains(idKey)) {
            String previous = aliasTitles.get(idKey);
            if (previous == null) {
                aliasTitles.put(idKey, resolvedTitle);
            } else if (!previous.equals(resolvedTitle)) {
                aliasTitles.remove(idKey);
                ambiguousAliases.add(idKey);
            }
        }
    }

    /**
     * Trims the value, applies NFKC, collapses runs of whitespace and lowercases with the root
     * locale. For example, "  News\t 24 " becomes "news 24". Null or blank input returns null.
     */
    public static String normalizeKey(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            trimmed = Normalizer.normalize(trimmed, Normalizer.Form.NFKC);
        } catch (Exception ignored) {
            // Normalisation Unicode best-effort : on conserve la chaine trim()ee telle quelle si
            // Normalizer echoue (input invalide).
        }
        trimmed = trimmed.replaceAll("\\s+", " ").trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        return lower.isEmpty() ? null : lower;
    }


    /**
     * Returns an ordered set that holds the normalized title, the title with its prefix stripped,
     * and compact forms with every non-letter, non-digit removed. For example, "UK: News-24" gives
     * "uk: news-24", "news-24", "uknews24" and "news24". Duplicates collapse.
     */
    public static Set<String> aliasVariants(String rawTitle) {
        String normalized = normalizeKey(rawTitle);
        if (normalized == null) {
            return Collections.emptySet();
        }
        LinkedHashSet<String> variants = new LinkedHashSet<>();
        variants.add(normalized);

        String prefixStripped = null;
        String current = normalized;
        boolean progressed = false;
        // Strips at most two prefixes, so "uk: hd: news" becomes "news".
        for (int i = 0; i < 2 && !current.isEmpty(); i++) {
            Matcher matcher = prefixPattern.matcher(current);
            if (!matcher.matches()) {
                break;
            }
            String remainder = matcher.group(1) != null ? matcher.group(1).trim() : "";
            if (remainder.isEmpty() || remainder.equals(current)) {
                break;
            }
            current = remainder;
            progressed = true;
        }
        if (progressed) {
            prefixStripped = current;
        }

        if (prefixStripped != null && !prefixStripped.isEmpty()) {
            variants.add(prefixStripped);
        }

        String dense = normalizeKey(normalized);
        if (dense != null) {
            dense = dense.replaceAll("[^\\p{L}\\p{N}]+", "");
            if (dense.isEmpty()) {
                dense = null;
            }
        }
        if (dense != null) {
            variants.add(dense);
        }

        // normalizeKey returns null when no prefix was stripped, so this compact variant exists
        // only after stripping.
        String denseStripped = normalizeKey(prefixStripped);
        if (denseStripped != null) {
            denseStripped = denseStripped.replaceAll("[^\\p{L}\\p{N}]+", "");
            if (denseStripped.isEmpty()) {
                denseStripped = null;
            }
        }
        if (denseStripped != null) {
            variants.add(denseStripped);
        }

        return variants;
    }
}
