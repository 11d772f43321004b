/*
 * Matches a playlist's channels to guide (EPG) channel keys and manages the playlist's guide
 * sources. getLookupCache reads the local channels, the guide rows and the enabled sources into an
 * EpgLookupMaps index of keys, labels, tokens and per-key source data. buildCandidates selects
 * keys from that index by tvg id, manual mappings, name tokens and an optional query, and
 * scoreCandidate scores each one into a DeviceRecord. matchChannel and matchAllChannels turn the
 * top candidates into ChannelSettings with a certainty, while findCandidates serves one channel's
 * ranked list. Two static single-entry caches guarded by CACHE_LOCK hold the index for five
 * minutes and one channel's context for one minute. The write methods clear both caches after
 * their transactions; autoMapChannels does so only when something changed.
 */
package app.lookup;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import app.epg.EpgLookupMaps;
import app.ui.SettingsEntry;
import app.util.AppUtils;
import app.util.UrlValidationUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class EpgMatchRepository {
    /**
     * Lifetime of the index cache: 5 * 60 * 1000 = 300000 ms, five minutes, measured in
     * getLookupCache from the entry's createdAt.
     */
    private static final int CACHE_TTL_MS = 5 * 60 * 1000;
    /**
     * 60000 ms, one minute; lifetime of the per-channel context that findCandidates caches.
     */
    private static final int CANDIDATE_CACHE_TTL_MS = 60 * 1000;
    /**
     * Cap on the keys gathered for scoring when there is no query; with a query, buildCandidates
     * uses MAX_SCAN_KEYS (4000) instead.
     */
    private static final int MAX_CANDIDATE_KEYS = 2200;
    private static final int MAX_SCAN_KEYS = 4000;
    /**
     * At most three alias channel names go into a candidate's evidence and the rest are only
     * counted, so five channels give "A, B, C +2".
     */
    private static final int MAX_CHANNEL_EVIDENCE = 3;
    /**
     * addLimited takes at most 1000 values from one index set per call, even when the overall cap
     * is not reached.
     */
    private static final int MAX_ALIASES_PER_KEY = 1000;
    /**
     * toSourceDrafts and saveSources both stop at five sources.
     */
    private static final int MAX_EPG_SOURCES = 5;
    /**
     * matchAllChannels gives each channel max(2, min(8, 24)) = 8 candidates.
     */
    private static final int AUTO_MATCH_MAX_LIMIT = 8;
    /**
     * matchAllChannels uses a thread pool only from 12 channels on, and then with at most 4
     * threads.
     */
    private static final int MATCH_PARALLEL_THRESHOLD = 12;
    private static final int MATCH_PARALLEL_MAX_THREADS = 4;
    /**
     * When the selection already found keys, a substring scan for the query is added only while
     * fewer than 48 keys are selected.
     */
    private static final int SHORT_CANDIDATE_QUERY_LIMIT = 48;
    /**
     * Guards reads and writes of candidateCache and lookupCache. The cached objects are built
     * outside the lock and only stored under it.
     */
    public static final Object CACHE_LOCK = new Object();

    /**
     * tokenize drops these tokens, so quality and language tags such as "hd" or "fr" never count
     * as name evidence.
     */
    public static final Set<String> NOISE_TOKENS = Collections.unmodifiableSet(
        new HashSet<>(Arrays.asList(
            "tv", "hd", "sd", "uhd", "fhd", "fullhd", "4k", "8k", "hdr",
            "h264", "h265", "hevc", "fr", "vf", "vo", "vostfr", "en"
        ))
    );

    public final AppDatabase db;
    public final PlaylistEpgSourceDao playlistEpgSourceDao;
    public final PlaylistDao playlistDao;
    public final EpgManualChannelMapDao epgManualChannelMapDao;
    public final EpgChannelSourceOverrideDao epgChannelSourceOverrideDao;
    public final EPGDao epgDao;

    /**
     * Single-entry cache shared by all instances. It holds one channel's context for
     * findCandidates: user, playlist, channel, name, tvg id, manual keys and the index.
     */
    public static SyncState candidateCache;
    /**
     * Single-entry cache shared by all instances with the index and reuse counts built by
     * getLookupCache. A request for another user or playlist rebuilds and replaces it.
     */
    public static ScheduleState lookupCache;

    /**
     * Ordre de classement final des candidats EPG.
     */
    public static final Comparator CANDIDATE_ORDER = Comparator
        .comparingInt(new IntFieldSelector(0))
        .reversed()
        .thenComparing(Comparator.comparingInt(new IntFieldSelector(3)).reversed())
        .thenComparing(Comparator.comparingInt(new IntFieldSelector(4)).reversed())
        .thenComparing(new TieBreaker(4));

    /**
     * Orders the bounded PriorityQueue in buildCandidates. offerTop compares a new value with the
     * queue head using CANDIDATE_ORDER instead.
     */
    public static final androidx.media3.datasource.cache.a_2 candidateComparator =
        new androidx.media3.datasource.cache.a_2(14);

    /**
     * Ouvre la base de l'application a partir du contexte.
     */
    public EpgMatchRepository(@NonNull Context context) {
        // AppDatabase.getInstance receives the application context rather than the caller's
        // context.
        this(AppDatabase.getInstance(context.getApplicationContext()));
    }

    /**
     * Recupere les DAO utilises pour la correspondance EPG.
     */
    public EpgMatchRepository(@NonNull AppDatabase db) {
        this.db = db;
        this.playlistEpgSourceDao = db.getPlaylistEpgSourceDao();
        this.playlistDao = db.getPlaylistDao();
        this.epgManualChannelMapDao = db.getEpgManualChannelMapDao();
        this.epgChannelSourceOverrideDao = db.getEpgChannelSourceOverrideDao();
        this.epgDao = db.getEPGDao();
        // epgSourceDao, manualMapDao and overrideDao are the same DAO objects as the three fields
        // above, under second names.
        this.epgSourceDao = this.playlistEpgSourceDao;
        this.manualMapDao = this.epgManualChannelMapDao;
        this.overrideDao = this.epgChannelSourceOverrideDao;
    }

    /**
     * Normalise une valeur pour la comparaison des cles.
     */
    @Nullable
    public static String normalizeKey(@Nullable String raw) {
        // The AppUtils.normalizeText result is trimmed, and empty or blank results become null, so
        // callers test a single case.
        return trimToNull(AppUtils.normalizeText(raw));
    }

    /**
     * Nettoie une URL EPG ; retourne null si elle reste vide.
     */
    @Nullable
    public static String cleanUrl(@Nullable String value) {
        // Null or empty input gives null at once.
        if (TextUtils.isEmpty(value)) return null;
        String cleaned = value.trim();
        // The trimmed text is replaced only when UrlValidationUtils.normalizeUrl returns something
        // non-empty; otherwise the trimmed input is kept.
        String normalized = UrlValidationUtils.normalizeUrl(cleaned);
        if (!TextUtils.isEmpty(normalized)) {
            cleaned = normalized.trim();
        }
        // Input made only of spaces ends here as null.
        return cleaned.isEmpty() ? null : cleaned;
    }

    /**
     * Interrompt la recherche si le thread courant a ete interrompu.
     */
    public static void throwIfCancelled() {
        // isInterrupted reads the flag without clearing it, so every later check in the same
        // search also throws. The CancellationException is unchecked and passes up through every
        // caller shown.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("EPG candidate search cancelled");
        }
    }

    /**
     * Convertit les sources ayant une URL valide en brouillons, cinq au plus.
     */
    @NonNull
    public static ArrayList<PairingOptions> toSourceDrafts(@Nullable List<PlaylistEpgSourceEntity> rows,
                                                           boolean enabledOnly) {
        ArrayList<PairingOptions> out = new ArrayList<>();
        if (rows == null || rows.isEmpty()) return out;

        for (PlaylistEpgSourceEntity row : rows) {
            if (row == null) continue;
            // With enabledOnly false, disabled rows are kept and their enabled flag is copied into
            // the draft.
            if (enabledOnly && !row.enabled) continue;

            String normalizedUrl = cleanUrl(row.url);
            if (TextUtils.isEmpty(normalizedUrl)) continue;

            PairingOptions draft = new PairingOptions();
            // Non-positive row ids become a null sourceId.
            draft.sourceId = row.sourceId > 0L ? row.sourceId : null;
            draft.url = normalizedUrl;
            draft.priority = row.priority;
            draft.enabled = row.enabled;
            draft.label = trimToNull(row.label);
            out.add(draft);
            // The cap counts kept drafts only, so skipped rows do not use up any of the five
            // places.
            if (out.size() >= MAX_EPG_SOURCES) break;
        }

        return out;
    }

    /**
     * Decompose la saisie en tokens exploitables pour une recherche souple.
     */
    @NonNull
    public static HashSet<String> tokenize(@Nullable String raw) {
        HashSet<String> tokens = new HashSet<>();
        if (TextUtils.isEmpty(raw)) return tokens;

        // Splits on runs of anything that is not a letter or digit. For example, "News 24 FR"
        // gives news, 24 and fr, and fr is then dropped as noise.
        String[] parts = raw.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        for (String part : parts) {
            if (part == null) continue;
            String token = part.trim();
            if (TextUtils.isEmpty(token)) continue;

            token = token.trim().toLowerCase(Locale.ROOT);
            if (token.isEmpty() || NOISE_TOKENS.contains(token)) continue;

            boolean hasDigit = false;
            for (int i = 0; i < token.length(); i++) {
                if (Character.isDigit(token.charAt(i))) {
                    hasDigit = true;
                    break;
                }
            }

            // Tokens containing a digit need two characters and others need three: "24" stays,
            // while "7" and "ab" are dropped.
            int minLength = hasDigit ? 2 : 3;
            if (token.length() < minLength) continue;
            tokens.add(part.trim());
        }

        return tokens;
    }

    /**
     * Retire les espaces autour d'une valeur et retourne null si elle reste vide.
     */
    @Nullable
    public static String trimToNull(@Nullable String raw) {
        if (raw == null) return null;
        String out = raw.trim();
        return out.isEmpty() ? null : out;
    }

    /**
     * Ajoute une cle a l'index sous la valeur normalisee donnee.
     */
    public static void addToIndex(@Nullable String key,
                                  @Nullable String alias,
                                  @NonNull HashMap<String, Set<String>> index) {
        // Keys are only trimmed here, so callers pass labels or tokens that are already
        // normalized. The LinkedHashSet keeps aliases in insertion order and ignores duplicates.
        String normalizedKey = trimToNull(key);
        if (TextUtils.isEmpty(normalizedKey) || TextUtils.isEmpty(alias)) return;
        Set<String> aliases = index.get(normalizedKey);
        if (aliases == null) {
            aliases = new LinkedHashSet<>();
            index.put(normalizedKey, aliases);
        }
        aliases.add(alias);
    }

    /**
     * Copie les cles d'un index dans la selection en respectant la limite donnee.
     */
    public static void addLimited(@NonNull LinkedHashSet<String> target,
                                  @Nullable Set<String> source,
                                  int maxSize) {
        if (source == null || source.isEmpty()) return;
        // added counts every non-empty value taken, including values already in target, so 1000
        // values end the call even if most were duplicates.
        int added = 0;
        for (String value : source) {
            throwIfCancelled();
            if (TextUtils.isEmpty(value)) continue;
            target.add(value);
            added++;
            if (added >= MAX_ALIASES_PER_KEY) break;
            // A non-positive maxSize means no overall cap; otherwise the call stops as soon as
            // target reaches maxSize.
            if (maxSize > 0 && target.size() >= maxSize) break;
        }
    }

    /**
     * Selectionne puis classe les cles EPG candidates pour une chaine.
     */
    @NonNull
    public static ArrayList<DeviceRecord> buildCandidates(int localChannelId,
                                                        @Nullable String channelName,
                                                        @Nullable String currentTvgId,
                                                        @NonNull HashSet<String> manualKeys,
                                                        @NonNull HashMap<String, Integer> openerMap,
                                                        @NonNull EpgLookupMaps index,
                                                        @Nullable String query,
                                                        int limit) {
        throwIfCancelled();
        // The casts assume EpgLookupMaps holds these concrete collection types. An empty key list
        // returns an empty result before any other work.
        ArrayList<String> indexKeys = (ArrayList<String>) index.keys;
        if (indexKeys.isEmpty()) return new ArrayList<>();

        // The tvg id is kept in two forms: normalizeTvgId for exact key equality, and normalizeKey
        // of that for comparison with normalized labels.
        String normalizedTvgId = AppUtils.normalizeTvgId(currentTvgId);
        String normalizedTvgKey = normalizeKey(normalizedTvgId);
        String normalizedChannelName = normalizeKey(channelName);
        HashSet<String> tokens = tokenize(channelName);
        String normalizedQuery = trimToNull(query);
        String loweredQuery = normalizedQuery == null ? null : normalizedQuery.toLowerCase(Locale.ROOT);
        String normalizedQueryKey = normalizeKey(normalizedQuery);
        // Only a whole positive integer query becomes queryNumber: "42" gives 42, while "0", "-3"
        // or "4a" leave it null. scoreCandidate gives 180 to an alias channel whose id equals it.
        Integer queryNumber = null;
        if (!TextUtils.isEmpty(normalizedQuery)) {
            try {
                int parsed = Integer.parseInt(normalizedQuery.trim());
                if (parsed > 0) {
                    queryNumber = parsed;
                }
            } catch (Exception ignored) {}
        }
        // Strong signals make scoreCandidate drop keys that have no alias channel and no tvg, name
        // or token closeness. Without any of them, keys are not dropped for lack of closeness.
        boolean hasStrongSignals = !TextUtils.isEmpty(normalizedTvgKey) ||
            !TextUtils.isEmpty(normalizedChannelName) ||
            !manualKeys.isEmpty();
        // A non-positive limit falls back to 12 results.
        int realLimit = limit > 0 ? limit : 12;

        PriorityQueue<DeviceRecord> ranked = new PriorityQueue<>(realLimit + 1, candidateComparator);
        HashSet<String> processed = new HashSet<>();
        // Searches with a query may select up to 4000 keys; searches without one select up to
        // 2200.
        int candidateKeyLimit = TextUtils.isEmpty(loweredQuery) ? MAX_CANDIDATE_KEYS : MAX_SCAN_KEYS;
        List<String> candidateKeys;

        HashMap<String, String> normalizedLabels = (HashMap<String, String>) index.normalizedLabels;
        HashMap<String, String> lowerKeys = (HashMap<String, String>) index.lowerKeys;
        HashMap<String, String> labels = (HashMap<String, String>) index.labels;
        HashMap<String, String> lowerLabels = (HashMap<String, String>) index.lowerLabels;
        HashMap<String, Set<String>> keysByNormalizedLabel = (HashMap<String, Set<String>>) index.keysByNormalizedLabel;
        HashMap<String, Set<String>> keysByToken = (HashMap<String, Set<String>>) index.keysByToken;

        // Selection order: the tvg id first, then manual keys, then label and token matches. This
        // order decides which keys make it in before the cap is hit.
        LinkedHashSet<String> selectedKeys = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(normalizedTvgId)) {
            selectedKeys.add(normalizedTvgId);
        }
        boolean keyLimitReached = false;
        for (String manualKey : manualKeys) {
            if (TextUtils.isEmpty(manualKey)) continue;
            selectedKeys.add(manualKey);
            // Manual keys alone can fill the cap. In that case no index lookups are made, and the
            // manual keys left out are scored later by the manual-key pass.
            if (selectedKeys.size() >= candidateKeyLimit) {
                keyLimitReached = true;
                break;
            }
        }

        if (keyLimitReached) {
            candidateKeys = new ArrayList<>(selectedKeys);
        } else {
            // Each call adds keys whose normalized label equals the tvg key, the channel name or
            // the query key. A missing entry yields null, which addLimited ignores.
            addLimited(selectedKeys, keysByNormalizedLabel.get(normalizedTvgKey), candidateKeyLimit);
            addLimited(selectedKeys, keysByNormalizedLabel.get(normalizedChannelName), candidateKeyLimit);
            // Keys sharing any token of the channel name are added next, each token's set limited
            // separately.
            for (String token : tokens) {
                addLimited(selectedKeys, keysByToken.get(token), candidateKeyLimit);
            }
            addLimited(selectedKeys, keysByNormalizedLabel.get(normalizedQueryKey), candidateKeyLimit);

            if (!TextUtils.isEmpty(loweredQuery)) {
                for (String token : tokenize(loweredQuery)) {
                    addLimited(selectedKeys, keysByToken.get(token), candidateKeyLimit);
                }
            }

            // Nothing matched through the index. A substring scan for the query runs first, then a
            // substring scan for the channel name.
            if (selectedKeys.isEmpty()) {
                if (!TextUtils.isEmpty(loweredQuery)) {
                    addMatchingChannels(selectedKeys, index, loweredQuery, normalizedQueryKey, candidateKeyLimit);
                }
                if (selectedKeys.isEmpty() && !TextUtils.isEmpty(normalizedChannelName)) {
                    for (String candidateKey : indexKeys) {
                        throwIfCancelled();
                        String labelNorm = normalizedLabels.get(candidateKey);
                        String keyLower = lowerKeys.get(candidateKey);
                        String labelLower = lowerLabels.get(candidateKey);

                        // The normalized name is tested against three forms of each key: its
                        // normalized label, its lowercased key and its lowercased label.
                        boolean matches =
                            (!TextUtils.isEmpty(labelNorm) && labelNorm.contains(normalizedChannelName)) ||
                            (!TextUtils.isEmpty(keyLower) && keyLower.contains(normalizedChannelName)) ||
                            (!TextUtils.isEmpty(labelLower) && labelLower.contains(normalizedChannelName));

                        if (!matches) continue;
                        selectedKeys.add(candidateKey);
                        if (selectedKeys.size() >= candidateKeyLimit) break;
                    }
                }
                // Sans aucune piste, on retombe sur le debut de la liste des cles.
                candidateKeys = selectedKeys.isEmpty()
                    ? (indexKeys.size() <= candidateKeyLimit
                        ? new ArrayList<>(indexKeys)
                        : new ArrayList<>(indexKeys.subList(0, candidateKeyLimit)))
                    : new ArrayList<>(selectedKeys);
            } else {
                // When some keys are already selected and there are fewer than 48, a query
                // substring scan widens the list. A longer list is scored as it stands.
                if (!TextUtils.isEmpty(loweredQuery) &&
                    selectedKeys.size() < SHORT_CANDIDATE_QUERY_LIMIT) {
                    addMatchingChannels(selectedKeys, index, loweredQuery, normalizedQueryKey, candidateKeyLimit);
                }
                candidateKeys = new ArrayList<>(selectedKeys);
            }
        }

        // Per-key source data built by getLookupCache, passed unchanged to scoreCandidate.
        HashMap<String, List<ChaineTVEntity>> channelsByKey = (HashMap<String, List<ChaineTVEntity>>) index.channelsByKey;
        HashMap<String, Long> bestSourceIdByKey = (HashMap<String, Long>) index.bestSourceIdByKey;
        HashMap<String, String> bestSourceLabelByKey = (HashMap<String, String>) index.bestSourceLabelByKey;
        HashMap<String, Integer> sourceCountByKey = (HashMap<String, Integer>) index.sourceCountByKey;
        HashMap<String, Set<Long>> sourceIdsByKey = (HashMap<String, Set<Long>>) index.sourceIdsByKey;
        HashMap<Long, String> sourceLabels = (HashMap<Long, String>) index.sourceLabels;
        HashMap<Long, Integer> sourcePriorities = (HashMap<Long, Integer>) index.sourcePriorities;

        for (String candidateKey : candidateKeys) {
            throwIfCancelled();
            // processed holds every key already scored, so duplicates in candidateKeys and the two
            // later passes score each key only once.
            if (TextUtils.isEmpty(candidateKey) || !processed.add(candidateKey)) continue;
            DeviceRecord row = scoreCandidate(
                localChannelId,
                candidateKey,
                normalizedLabels.get(candidateKey),
                lowerKeys.get(candidateKey),
                labels.get(candidateKey),
                lowerLabels.get(candidateKey),
                normalizedTvgId,
                normalizedTvgKey,
                normalizedChannelName,
                tokens,
                manualKeys,
                openerMap,
                channelsByKey,
                bestSourceIdByKey,
                bestSourceLabelByKey,
                sourceCountByKey,
                sourceIdsByKey,
                sourceLabels,
                sourcePriorities,
                loweredQuery,
                normalizedQueryKey,
                queryNumber,
                hasStrongSignals
            );
            if (row != null) {
                offerTop(ranked, row, realLimit);
            }
        }

        // The tvg id is scored here only if it never reached candidateKeys. Its normalized key is
        // then normalizeKey of the id itself, not of its label.
        if (!TextUtils.isEmpty(normalizedTvgId) && processed.add(normalizedTvgId)) {
            throwIfCancelled();
            DeviceRecord row = scoreCandidate(
                localChannelId,
                normalizedTvgId,
                normalizeKey(normalizedTvgId),
                normalizedTvgId.toLowerCase(Locale.ROOT),
                labels.get(normalizedTvgId),
                lowerLabels.get(normalizedTvgId),
                normalizedTvgId,
                normalizedTvgKey,
                normalizedChannelName,
                tokens,
                manualKeys,
                openerMap,
                channelsByKey,
                bestSourceIdByKey,
                bestSourceLabelByKey,
                sourceCountByKey,
                sourceIdsByKey,
                sourceLabels,
                sourcePriorities,
                loweredQuery,
                normalizedQueryKey,
                queryNumber,
                hasStrongSignals
            );
            if (row != null) {
                offerTop(ranked, row, realLimit);
            }
        }

        // Manual keys cut off by the cap, or otherwise not yet scored, are scored the same way.
        for (String fallbackTvgId : manualKeys) {
            throwIfCancelled();
            String key = AppUtils.normalizeTvgId(fallbackTvgId);
            if (TextUtils.isEmpty(key)) continue;
            if (!processed.add(key)) continue;
            DeviceRecord row = scoreCandidate(
                localChannelId,
                key,
                normalizeKey(key),
                key.toLowerCase(Locale.ROOT),
                labels.get(key),
                lowerLabels.get(key),
                normalizedTvgId,
                normalizedTvgKey,
                normalizedChannelName,
                tokens,
                manualKeys,
                openerMap,
                channelsByKey,
                bestSourceIdByKey,
                bestSourceLabelByKey,
                sourceCountByKey,
                sourceIdsByKey,
                sourceLabels,
                sourcePriorities,
                loweredQuery,
                normalizedQueryKey,
                queryNumber,
                hasStrongSignals
            );
            if (row != null) {
                offerTop(ranked, row, realLimit);
            }
        }

        // A PriorityQueue does not iterate in sorted order, so the kept entries are copied and
        // sorted with CANDIDATE_ORDER.
        ArrayList<DeviceRecord> out = new ArrayList<>(ranked);
        out.sort(CANDIDATE_ORDER);
        return out;
    }

    /**
     * Calcule la meilleure correspondance EPG d'une chaine et sa certitude.
     */
    @Nullable
    public static ChannelSettings matchChannel(@Nullable ChaineTVEntity channel,
                                               @NonNull HashMap<Integer, List<EpgManualChannelMapEntity>> manualEpgMappingsByChannelId,
                                               @NonNull HashMap<String, Integer> openerMap,
                                               @NonNull EpgLookupMaps index,
                                               int limit) {
        // Channels without a positive id give null. A channel with no usable name uses its id as
        // the name, so 57 becomes "57".
        if (channel == null || channel.id <= 0) return null;
        String channelName = displayName(channel);
        if (TextUtils.isEmpty(channelName)) channelName = Integer.toString(channel.id);

        String tvgId = AppUtils.normalizeTvgId(channel.tvgId);
        // manualKeysFor puts the tvg id among the manual keys, so the current key also receives
        // the 60-point manual bonus in scoreCandidate.
        HashSet<String> manualKeys = manualKeysFor(tvgId, manualEpgMappingsByChannelId.get(channel.id));
        ArrayList<DeviceRecord> scored = buildCandidates(
            channel.id,
            channelName,
            tvgId,
            manualKeys,
            openerMap,
            index,
            null,
            limit
        );
        // nthCandidate skips rows without a normalizable key, so best and second are the first two
        // valid rows in the sorted list.
        DeviceRecord best = nthCandidate(0, scored);
        DeviceRecord second = nthCandidate(1, scored);

        ChannelSettings out = new ChannelSettings();
        out.channelId = channel.id;
        out.channelName = channelName;
        out.tvgId = tvgId;

        if (best != null) {
            String bestKey = AppUtils.normalizeTvgId(best.key);
            out.score = Math.max(0, best.score);
            Math.max(0, best.reuseCount);
            out.sourceId = best.sourceId;
            out.sourceLabel = trimToNull(best.sourceLabel);
            out.sourceCount = Math.max(0, best.sourceCount);
            Math.max(0, best.channelHits);
            out.channelEvidence = trimToNull(best.channelEvidence);

            // fromScore rises towards 100 with the score: 220 gives round((1 - e^(-220/180)) *
            // 100) = 71, and 90 gives 39.
            int fromScore = (int) Math.round((1d - Math.exp(-Math.max(0, best.score) / 180d)) * 100d);
            // fromGap rewards a lead over the runner-up: 220 against 100 gives min(14, 120 / 8 =
            // 15) = 14. With no runner-up it is max(28, score / 5) / 8, so 100 gives 3 and 400
            // gives 10.
            int fromGap;
            if (second != null) {
                fromGap = Math.min(14, Math.max(0, best.score - Math.max(0, second.score)) / 8);
            } else {
                fromGap = Math.min(14, Math.max(28, best.score / 5) / 8);
            }
            // fromReuse grows with the log of the reuse count: 9 reuses give round(1 * 6) = 6, and
            // 99 or more reach min(10, 12) = 10.
            int fromReuse = best.reuseCount > 0
                ? Math.min(10, (int) Math.round(Math.log10(best.reuseCount + 1d) * 6d))
                : 0;
            // The sum is clamped to 0..99. For example, 71 + 14 + 6 = 91.
            int certainty = fromScore + fromGap + fromReuse;
            if (certainty < 0) certainty = 0;
            if (certainty > 99) certainty = 99;
            out.certainty = certainty;
            String openerValue = trimToNull(best.reason);
            out.reason = openerValue != null ? openerValue : "";

            // matchedKey is set only for a key that has a source id and is either the channel's
            // own tvg id or has a score of at least 90 with certainty of at least 35. Otherwise
            // the result only reports the guess.
            boolean persistable = out.sourceId > 0L && !TextUtils.isEmpty(bestKey) &&
                ((!TextUtils.isEmpty(tvgId) && TextUtils.equals(bestKey, tvgId)) ||
                    (out.score >= 90 && out.certainty >= 35));
            if (persistable) {
                out.matchedKey = bestKey;
            }
        } else {
            out.certainty = 0;
        }

        return out;
    }

    /**
     * Attribue un score de pertinence a une candidate EPG pour classement.
     */
    @Nullable
    public static DeviceRecord scoreCandidate(int localChannelId,
                                              @NonNull String key,
                                              @Nullable String normalizedKey,
                                              @Nullable String keyLower,
                                              @Nullable String label,
                                              @Nullable String labelLower,
                                              @Nullable String tvgId,
                                              @Nullable String tvgKey,
                                              @Nullable String normalizedName,
                                              @NonNull HashSet<String> nameTokens,
                                              @NonNull HashSet<String> manualKeys,
                                              @NonNull HashMap<String, Integer> openerMap,
                                              @NonNull HashMap<String, List<ChaineTVEntity>> channelsByCanonicalKey,
                                              @NonNull HashMap<String, Long> selectedSourceIdByKey,
                                              @NonNull HashMap<String, String> selectedSourceLabelByKey,
                                              @NonNull HashMap<String, Integer> sourceOverlapByKey,
                                              @NonNull HashMap<String, Set<Long>> sourceIdsByKey,
                                              @NonNull HashMap<Long, String> epgSourceLabelById,
                                              @NonNull HashMap<Long, Integer> epgSourcePriorityById,
                                              @Nullable String loweredQuery,
                                              @Nullable String normalizedQueryKey,
                                              @Nullable Integer queryNumericId,
                                              boolean hasStrongMatchSignals) {
        int reuseCount = 0;
        // The reuse count comes from openerMap, and negative counts are floored at 0.
        Integer usageCount = openerMap.get(key);
        if (usageCount != null) {
            reuseCount = Math.max(0, usageCount);
        }

        boolean currentMatch = !TextUtils.isEmpty(tvgId) && key.equals(tvgId);
        boolean manualMapped = manualKeys.contains(key);
        List<ChaineTVEntity> aliasChannels = channelsByCanonicalKey.get(key);
        boolean aliasMapped = aliasChannels != null && !aliasChannels.isEmpty();
        // closeById means the key is the tvg id or a manual key. closeByName is tried only when
        // closeById is false, in this order: the name, then the tvg key, then any name token found
        // in the normalized key.
        boolean closeById = currentMatch || manualMapped;
        boolean closeByName = false;
        if (!closeById && !TextUtils.isEmpty(normalizedName) && !TextUtils.isEmpty(normalizedKey)) {
            // Containment is tested both ways, so a normalized key that contains the name, or one
            // contained in it, counts as close.
            closeByName = normalizedKey.equals(normalizedName) ||
                normalizedKey.contains(normalizedName) ||
                normalizedName.contains(normalizedKey);
        }
        if (!closeById && !closeByName &&
            !TextUtils.isEmpty(tvgKey) && !TextUtils.isEmpty(normalizedKey)) {
            closeByName = normalizedKey.equals(tvgKey) ||
                normalizedKey.contains(tvgKey) ||
                tvgKey.contains(normalizedKey);
        }
        if (!closeById && !closeByName && !TextUtils.isEmpty(normalizedKey)) {
            for (String token : nameTokens) {
                if (!TextUtils.isEmpty(token) && normalizedKey.contains(token)) {
                    closeByName = true;
                    break;
                }
            }
        }

        // A query must appear in the lowercased key (lowered here when none is stored), in the
        // lowercased label, or as normalized text inside the normalized key. Otherwise the key is
        // dropped.
        boolean queryMatch = !TextUtils.isEmpty(loweredQuery) && (
            (!TextUtils.isEmpty(keyLower) ? keyLower : key.toLowerCase(Locale.ROOT)).contains(loweredQuery) ||
            (!TextUtils.isEmpty(labelLower) && labelLower.contains(loweredQuery)) ||
            (!TextUtils.isEmpty(normalizedQueryKey) &&
                !TextUtils.isEmpty(normalizedKey) &&
                normalizedKey.contains(normalizedQueryKey))
        );
        if (!TextUtils.isEmpty(loweredQuery) && !queryMatch) return null;
        // Under strong signals, a key that no local channel uses and that shows no closeness is
        // dropped before any scoring work.
        if (!aliasMapped && hasStrongMatchSignals && !closeById && !closeByName) return null;

        int channelHitCount = 0;
        String channelEvidence = null;
        int boost = 0;
        int queryBoost = 0;
        // Alias channels are the local channels whose normalized tvg id equals this key. They
        // count as hits, supply evidence names and add name-similarity boost.
        if (aliasChannels != null && !aliasChannels.isEmpty()) {
            LinkedHashSet<String> evidence = new LinkedHashSet<>();
            for (ChaineTVEntity aliasChannel : aliasChannels) {
                throwIfCancelled();
                if (aliasChannel == null || aliasChannel.id <= 0) continue;
                channelHitCount++;
                String channelName = displayName(aliasChannel);
                if (TextUtils.isEmpty(channelName)) channelName = Integer.toString(aliasChannel.id);
                if (evidence.size() < MAX_CHANNEL_EVIDENCE && !TextUtils.isEmpty(channelName)) {
                    evidence.add(channelName);
                }
                // The channel being matched is left out, so its own name cannot boost its own key.
                if (aliasChannel.id != localChannelId) {
                    boost = Math.max(boost, scoreAlias(normalizedName, channelName, nameTokens));
                }
                if (!TextUtils.isEmpty(loweredQuery)) {
                    String channelLower = channelName.toLowerCase(Locale.ROOT);
                    String channelKey = normalizeKey(channelName);
                    String channelNumber = Integer.toString(aliasChannel.id);
                    // Query boosts from alias channels: 130 when the name or id text contains the
                    // query, 120 when the normalized name contains it, and 180 for an exact
                    // numeric id. The highest one is kept.
                    if (channelLower.contains(loweredQuery) || channelNumber.equals(loweredQuery) || channelNumber.contains(loweredQuery)) {
                        queryBoost = Math.max(queryBoost, 130);
                    }
                    if (!TextUtils.isEmpty(normalizedQueryKey) &&
                        !TextUtils.isEmpty(channelKey) &&
                        channelKey.contains(normalizedQueryKey)) {
                        queryBoost = Math.max(queryBoost, 120);
                    }
                    if (queryNumericId != null && aliasChannel.id == queryNumericId) {
                        queryBoost = Math.max(queryBoost, 180);
                    }
                }
            }
            if (!evidence.isEmpty()) {
                channelEvidence = TextUtils.join(", ", evidence);
                // For example, four hits with three names give "A, B, C +1".
                if (channelHitCount > evidence.size()) {
                    channelEvidence += " +" + (channelHitCount - evidence.size());
                }
            }
        }
        // The guide label is also compared with the channel name, and boost keeps the better of
        // the label and alias scores.
        if (!TextUtils.isEmpty(label)) {
            boost = Math.max(boost, scoreAlias(normalizedName, label, nameTokens));
        }
        if (!TextUtils.isEmpty(loweredQuery) && !TextUtils.isEmpty(labelLower) && labelLower.contains(loweredQuery)) {
            queryBoost = Math.max(queryBoost, 150);
        }

        // Points awarded: 220 for tvg id equality; 130 for an equal tvg key or 70 for containment;
        // 120 for an equal name or 55 for containment; 14 per name token up to 56; alias boost up
        // to 110; 60 for a manual key; reuse up to 34. For example, the own tvg id with two token
        // hits and no reuse scores 220 + 28 + 60 = 308, plus any label matches.
        int score = 0;
        boolean discovered = false;
        if (!TextUtils.isEmpty(tvgId) && key.equals(tvgId)) {
            score += 220;
            discovered = true;
        }
        if (!TextUtils.isEmpty(tvgKey) && !TextUtils.isEmpty(normalizedKey)) {
            if (normalizedKey.equals(tvgKey)) {
                score += 130;
                discovered = true;
            } else if (normalizedKey.contains(tvgKey) || tvgKey.contains(normalizedKey)) {
                score += 70;
                discovered = true;
            }
        }
        if (!TextUtils.isEmpty(normalizedName) && !TextUtils.isEmpty(normalizedKey)) {
            if (normalizedKey.equals(normalizedName)) {
                score += 120;
                discovered = true;
            } else if (normalizedKey.contains(normalizedName) || normalizedName.contains(normalizedKey)) {
                score += 55;
                discovered = true;
            }
        }
        if (!TextUtils.isEmpty(normalizedKey) && !nameTokens.isEmpty()) {
            int tokenHits = 0;
            for (String token : nameTokens) {
                if (TextUtils.isEmpty(token)) continue;
                if (normalizedKey.contains(token)) {
                    tokenHits++;
                }
            }
            if (tokenHits > 0) {
                score += Math.min(56, tokenHits * 14);
                discovered = true;
            }
        }
        if (boost > 0) {
            score += Math.min(110, boost);
            discovered = true;
        }
        if (manualMapped) {
            score += 60;
            discovered = true;
        }
        // Reuse bonus: 9 reuses give round(log10(10) * 18) = 18, and 99 give 36, which is capped
        // to 34.
        if (reuseCount > 0) {
            score += Math.min(34, (int) Math.round(Math.log10(reuseCount + 1d) * 18d));
        }
        // With a query, the score gains the best lexical boost plus 55. The boost is 150 when the
        // key contains the query, 175 for the label, 130 for the normalized key, or an alias
        // boost. A label match therefore adds 175 + 55 = 230.
        if (!TextUtils.isEmpty(loweredQuery)) {
            int lexicalQueryBoost = Math.max(0, queryBoost);
            if ((!TextUtils.isEmpty(keyLower) ? keyLower : key.toLowerCase(Locale.ROOT)).contains(loweredQuery)) {
                lexicalQueryBoost = Math.max(lexicalQueryBoost, 150);
            }
            if (!TextUtils.isEmpty(labelLower) && labelLower.contains(loweredQuery)) {
                lexicalQueryBoost = Math.max(lexicalQueryBoost, 175);
            }
            if (!TextUtils.isEmpty(normalizedQueryKey) &&
                !TextUtils.isEmpty(normalizedKey) &&
                normalizedKey.contains(normalizedQueryKey)) {
                lexicalQueryBoost = Math.max(lexicalQueryBoost, 130);
            }
            if (lexicalQueryBoost > 0) {
                score += lexicalQueryBoost + 55;
            } else {
                score = 0;
            }
        } else if (hasStrongMatchSignals && !discovered) {
            score = 0;
        }

        // Zero or negative scores return null, so the key is not ranked.
        if (score <= 0) return null;

        // closeMatch is reported only when the key is not the current tvg id.
        boolean closeMatch = !currentMatch &&
            !TextUtils.isEmpty(tvgKey) &&
            !TextUtils.isEmpty(normalizedKey) &&
            (normalizedKey.equals(tvgKey) ||
                normalizedKey.contains(tvgKey) ||
                tvgKey.contains(normalizedKey));
        boolean nameMatch = false;
        if (!TextUtils.isEmpty(normalizedName) && !TextUtils.isEmpty(normalizedKey)) {
            if (normalizedKey.equals(normalizedName) ||
                normalizedKey.contains(normalizedName) ||
                normalizedName.contains(normalizedKey)) {
                nameMatch = true;
            } else {
                for (String token : nameTokens) {
                    if (TextUtils.isEmpty(token)) continue;
                    if (normalizedKey.contains(token)) {
                        nameMatch = true;
                        break;
                    }
                }
            }
        }
        boolean aliasMatch = boost > 0;

        DeviceRecord out = new DeviceRecord();
        out.key = "";
        out.sourceIds = new ArrayList<>();
        out.sourceLabels = new ArrayList<>();
        out.reason = "";
        out.key = key;
        // The editor reads the candidate's guide channel as tvgId, and its guide name as name (Automatic search applies the best named one).
        out.tvgId = key;
        out.name = label;
        // The primary source is the one getLookupCache chose: lowest priority number, then lowest
        // id. It is 0 when the key has no source.
        Long preferredSource = selectedSourceIdByKey.get(key);
        out.sourceId = preferredSource != null ? preferredSource : 0L;
        out.sourceLabel = trimToNull(selectedSourceLabelByKey.get(key));
        Integer overlap = sourceOverlapByKey.get(key);
        out.sourceCount = Math.max(0, overlap != null ? Math.max(0, overlap) : 0);
        // Lists every source that provides the key, ordered by SourcePriorityComparator over the
        // priority map. Non-positive ids are skipped, and a source without a label shows as "EPG
        // <id>".
        Set<Long> sourceIds = sourceIdsByKey.get(key);
        if (sourceIds != null && !sourceIds.isEmpty()) {
            ArrayList<Long> ordered = new ArrayList<>(sourceIds);
            ordered.sort(new SourcePriorityComparator(epgSourcePriorityById, 0));
            for (Long sourceId : ordered) {
                if (sourceId == null || sourceId <= 0L) continue;
                out.sourceIds.add(sourceId);
                String sourceLabel = trimToNull(epgSourceLabelById.get(sourceId));
                if (TextUtils.isEmpty(sourceLabel)) {
                    sourceLabel = "EPG " + sourceId;
                }
                out.sourceLabels.add(sourceLabel);
            }
        }
        // These fallbacks keep both lists non-empty whenever a primary source or primary label
        // exists.
        if (out.sourceIds.isEmpty() && out.sourceId > 0L) {
            out.sourceIds.add(out.sourceId);
        }
        if (out.sourceLabels.isEmpty()) {
            String primary = trimToNull(out.sourceLabel);
            if (TextUtils.isEmpty(primary) && out.sourceId > 0L) {
                primary = "EPG " + out.sourceId;
            }
            if (!TextUtils.isEmpty(primary)) {
                out.sourceLabels.add(primary);
            }
        }
        // When the index had no count, sourceCount falls back to the number of listed sources.
        if (out.sourceCount <= 0) {
            out.sourceCount = out.sourceIds.size();
        }
        out.reuseCount = reuseCount;
        out.score = score;
        out.channelHits = channelHitCount;
        out.channelEvidence = channelEvidence;
        // Reasons are joined with " | ", for example "current | name match". "manual mapping" is
        // left out for the current key, which manualKeysFor also lists among the manual keys.
        ArrayList<String> reasons = new ArrayList<>();
        if (currentMatch) {
            reasons.add("current");
        } else if (closeMatch) {
            reasons.add("close match");
        }
        if (nameMatch || aliasMatch) {
            reasons.add("name match");
        }
        if (manualMapped && !currentMatch) {
            reasons.add("manual mapping");
        }
        out.reason = reasons.isEmpty() ? "candidate detected" : TextUtils.join(" | ", reasons);
        return out;
    }

    /**
     * Construit le libelle affiche d'une source EPG.
     */
    @Nullable
    public static String sourceLabel(@Nullable PlaylistEpgSourceEntity source) {
        if (source == null) return null;
        // Label order: the trimmed label; else the host, with the priority if any; else the
        // priority alone; else the raw URL; else "EPG <id>"; else null.
        String label = trimToNull(source.label);
        if (!TextUtils.isEmpty(label)) return label;

        String url = trimToNull(source.url);
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                host = trimToNull(new URI(url).getHost());
            } catch (Exception ignored) {}
            if (TextUtils.isEmpty(host) && url.indexOf("://") < 0) {
                host = null;
                try {
                    host = trimToNull(new URI("https://" + url).getHost());
                } catch (Exception ignored) {}
            }
            if (!TextUtils.isEmpty(host)) {
                if (host.startsWith("www.") && host.length() > 4) {
                    host = host.substring(4);
                }
            }
        }
        // Non-positive priorities are left out: priority 2 with a host gives "EPG 2 " followed by
        // the host, and priority 0 gives the host alone.
        int priority = source.priority > 0 ? source.priority : 0;
        if (!TextUtils.isEmpty(host)) {
            if (priority > 0) {
                return "EPG " + priority + " " + host;
            }
            return host;
        }
        if (priority > 0) {
            return "EPG " + priority;
        }

        String rawUrl = trimToNull(source.url);
        if (!TextUtils.isEmpty(rawUrl)) return rawUrl;
        if (source.sourceId > 0L) return "EPG " + source.sourceId;
        return null;
    }

    /**
     * Ajoute les cles dont l'identifiant ou le libelle contient la requete.
     */
    public static void addMatchingChannels(@NonNull LinkedHashSet<String> target,
                                           @NonNull EpgLookupMaps index,
                                           @Nullable String loweredQuery,
                                           @Nullable String normalizedQuery,
                                           int maxSize) {
        // Scans every index key in index order. A match of the lowered query in the key or label,
        // or of the normalized query in the normalized label, is enough. A non-positive maxSize
        // scans to the end.
        if (TextUtils.isEmpty(loweredQuery) && TextUtils.isEmpty(normalizedQuery)) return;

        HashMap<String, String> lowerKeys = (HashMap<String, String>) index.lowerKeys;
        HashMap<String, String> lowerLabels = (HashMap<String, String>) index.lowerLabels;
        HashMap<String, String> normalizedLabels = (HashMap<String, String>) index.normalizedLabels;
        for (String key : (ArrayList<String>) index.keys) {
            throwIfCancelled();
            String keyLower = lowerKeys.get(key);
            String labelLower = lowerLabels.get(key);
            String labelNorm = normalizedLabels.get(key);

            boolean lexicalMatch =
                (!TextUtils.isEmpty(loweredQuery) &&
                    ((!TextUtils.isEmpty(keyLower) && keyLower.contains(loweredQuery)) ||
                        (!TextUtils.isEmpty(labelLower) && labelLower.contains(loweredQuery)))) ||
                (!TextUtils.isEmpty(normalizedQuery) &&
                    !TextUtils.isEmpty(labelNorm) &&
                    labelNorm.contains(normalizedQuery));

            if (!lexicalMatch) continue;
            target.add(key);
            if (maxSize > 0 && target.size() >= maxSize) break;
        }
    }

    /**
     * Regroupe l'identifiant tvg courant et les cles des correspondances manuelles.
     */
    @NonNull
    public static HashSet<String> manualKeysFor(@Nullable String currentTvgId,
                                                @Nullable List<EpgManualChannelMapEntity> rows) {
        HashSet<String> out = new HashSet<>();
        // The current tvg id is included, so the result is non-empty whenever the channel has one.
        // Rows whose key normalizes to empty are skipped, and duplicates merge.
        String current = AppUtils.normalizeTvgId(currentTvgId);
        if (!TextUtils.isEmpty(current)) out.add(current);
        if (rows == null || rows.isEmpty()) return out;
        for (EpgManualChannelMapEntity row : rows) {
            if (row == null) continue;
            String key = AppUtils.normalizeTvgId(row.sourceChannelId);
            if (TextUtils.isEmpty(key)) continue;
            out.add(key);
        }
        return out;
    }

    /**
     * Calcule un score relatif entre le nom de la chaine et un alias EPG.
     */
    public static int scoreAlias(@Nullable String normalizedName,
                                 @Nullable String channelName,
                                 @NonNull HashSet<String> tokens) {
        // Scoring: 120 for an exact normalized name, 65 when one contains the other, plus 16 per
        // name token found up to 80. Equal names with three tokens give 120 + 48 = 168, which
        // scoreCandidate then caps at 110.
        String normalized = normalizeKey(channelName);
        if (TextUtils.isEmpty(normalized)) return 0;

        int out = 0;
        if (!TextUtils.isEmpty(normalizedName)) {
            if (normalized.equals(normalizedName)) {
                out += 120;
            } else if (normalized.contains(normalizedName) || normalizedName.contains(normalized)) {
                out += 65;
            }
        }
        if (!tokens.isEmpty()) {
            int hits = 0;
            for (String token : tokens) {
                if (TextUtils.isEmpty(token)) continue;
                if (normalized.contains(token)) hits++;
            }
            out += Math.min(80, hits * 16);
        }
        return out;
    }

    /**
     * Construit un brouillon de source active a partir d'une URL de repli.
     */
    @Nullable
    public static PairingOptions urlDraft(@Nullable String value) {
        String cleaned = cleanUrl(value);
        if (TextUtils.isEmpty(cleaned)) return null;
        // The draft has priority 1, is enabled, and has no sourceId or label.
        PairingOptions out = new PairingOptions();
        out.url = cleaned;
        out.priority = 1;
        out.enabled = true;
        out.label = null;
        return out;
    }

    /**
     * Vide les caches de recherche EPG.
     */
    public static void clearCaches() {
        // Both caches are dropped together, so the next lookup rebuilds the index from the
        // database.
        synchronized (CACHE_LOCK) {
            candidateCache = null;
            lookupCache = null;
        }
    }

    /**
     * Conserve dans la file les meilleurs candidats, dans la limite donnee.
     */
    public static void offerTop(@NonNull PriorityQueue<DeviceRecord> ranked,
                                @NonNull DeviceRecord value,
                                int limit) {
        // A non-positive limit keeps nothing, and below the limit every value is added.
        if (limit <= 0) return;
        if (ranked.size() < limit) {
            ranked.offer(value);
            return;
        }

        // At the limit, only the head of the queue, under candidateComparator, is compared and
        // possibly replaced.
        DeviceRecord weakest = ranked.peek();
        if (weakest == null) return;
        // The head is replaced only when CANDIDATE_ORDER places the new value strictly before it.
        // On a tie the entry already held stays.
        if (CANDIDATE_ORDER.compare(value, weakest) >= 0) return;
        ranked.poll();
        ranked.offer(value);
    }

    /**
     * Retourne le Nieme candidat ayant une cle valide.
     */
    @Nullable
    public static DeviceRecord nthCandidate(int index,
                                            @NonNull ArrayList<DeviceRecord> scored) {
        // index counts only rows whose key normalizes to something: with rows [valid, blank,
        // valid], index 1 returns the third row.
        if (scored.isEmpty() || index < 0) return null;
        int current = 0;
        for (DeviceRecord row : scored) {
            String key = row == null ? null : AppUtils.normalizeTvgId(row.key);
            if (TextUtils.isEmpty(key)) continue;
            if (current == index) return row;
            current++;
        }
        return null;
    }

    /**
     * Retourne le nom affiche de la chaine, ou a defaut son nom brut.
     */
    @Nullable
    public static String displayName(@Nullable ChaineTVEntity channel) {
        if (channel == null) return null;
        String display = trimToNull(channel.getDisplayName());
        if (!TextUtils.isEmpty(display)) return display;
        return trimToNull(channel.name);
    }

    /**
     * Retourne le nom de la playlist, ou a defaut son nom d'utilisateur.
     */
    @Nullable
    public final String playlistLabel(long playlistId) {
        // A non-positive id or any DAO exception gives null. A blank name falls back to the
        // username.
        if (playlistId <= 0L) return null;
        try {
            PlaylistEntity playlist = playlistDao.getPlaylist(playlistId);
            if (playlist == null) return null;
            String out = trimToNull(playlist.name);
            if (!TextUtils.isEmpty(out)) return out;
            return trimToNull(playlist.username);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Execute en transaction la tache de rafraichissement EPG, puis vide les caches.
     */
    public final void scheduleRefresh(long userId,
                                      long playlistId,
                                      int limit,
                                      @Nullable String query,
                                      @Nullable Long maxSecs,
                                      boolean prioritizeTvgMatches,
                                      @Nullable ArrayList<ChaineTVEntity> channelsSnapshot,
                                      @Nullable String epgFallbackUrl) {
        // A non-positive limit returns before any database access.
        if (limit <= 0) return;
        // getOrCreateSources may first insert the fallback URL as a source.
        List<PlaylistEpgSourceEntity> configuredSources = getOrCreateSources(userId, playlistId, epgFallbackUrl);
        HashMap<Long, PlaylistEpgSourceEntity> sourceById = new HashMap<>();
        // Only enabled sources with a positive id are passed to the task.
        for (PlaylistEpgSourceEntity source : configuredSources) {
            if (source == null) continue;
            if (source.sourceId <= 0L) continue;
            if (!source.enabled) continue;
            sourceById.put(source.sourceId, source);
        }
        final long refreshAt = System.currentTimeMillis();
        // The query is normalized like a tvg id before it reaches the task, and null stays null.
        final String normalizedQuery = query == null ? null : AppUtils.normalizeTvgId(query);
        db.runInTransaction(new ScheduleEpgRefreshTask(
            this,
            userId,
            playlistId,
            limit,
            normalizedQuery,
            channelsSnapshot,
            sourceById,
            refreshAt,
            maxSecs,
            prioritizeTvgMatches
        ));
        // Caches are cleared after the transaction returns, so later lookups rebuild from the
        // written data.
        clearCaches();
    }

    /**
     * Retourne les candidats EPG d'une chaine ; le contexte de la chaine reste en cache une minute.
     */
    @NonNull
    public final ArrayList<DeviceRecord> findCandidates(int channelId,
                                                        int limit,
                                                        long userId,
                                                        long playlistId,
                                                        @Nullable String query) {
        // Non-positive ids return an empty list without touching the cache.
        if (userId <= 0L || playlistId <= 0L || channelId <= 0) return new ArrayList<>();
        throwIfCancelled();

        SyncState snapshot = null;
        synchronized (CACHE_LOCK) {
            SyncState cached = candidateCache;
            if (cached != null &&
                cached.userId == userId &&
                cached.playlistId == playlistId &&
                cached.channelId == channelId) {
                // The cache key is only user, playlist and channel. The query is not part of it,
                // so a new query within a minute reuses the same context. An expired entry for the
                // same channel is cleared.
                if (System.currentTimeMillis() - cached.createdAt <= CANDIDATE_CACHE_TTL_MS) {
                    snapshot = cached;
                } else {
                    candidateCache = null;
                }
            }
        }

        final SyncState current;
        if (snapshot != null) {
            current = snapshot;
        } else {
            // getLookupCache may rebuild the shared index, which reads every guide row of the
            // playlist.
            ScheduleState globalIndex = getLookupCache(userId, playlistId);
            SyncState built = new SyncState();
            built.userId = userId;
            built.playlistId = playlistId;
            built.channelId = channelId;
            built.createdAt = System.currentTimeMillis();

            String playlistName = playlistLabel(playlistId);
            built.playlistName = playlistName == null ? "" : playlistName;

            // A missing channel keeps its id as the name and an empty tvg id.
            ChaineTVEntity channel = db.getChaineTVDao().findChannel(channelId, userId, playlistId);
            if (channel != null) {
                String channelName = trimToNull(channel.getDisplayName());
                if (channelName == null) channelName = trimToNull(channel.name);
                built.channelName = channelName == null ? Integer.toString(channelId) : channelName;
                built.tvgId = AppUtils.normalizeTvgId(channel.tvgId);
            } else {
                built.channelName = Integer.toString(channelId);
                built.tvgId = "";
            }

            List<EpgManualChannelMapEntity> manualRows = epgManualChannelMapDao.getMappingsByType(channelId, userId, playlistId);
            String manualTvg = built.tvgId;
            HashSet<Long> validSources = enabledSourceIds(userId, playlistId);
            ArrayList<EpgManualChannelMapEntity> filtered = new ArrayList<>();
            // Manual mappings count only for enabled sources. With no enabled source none are
            // kept, and only the tvg id remains a manual key.
            if (!manualRows.isEmpty() && !validSources.isEmpty()) {
                for (EpgManualChannelMapEntity row : manualRows) {
                    if (row == null) continue;
                    if (row.sourceId <= 0L) continue;
                    if (!validSources.contains(row.sourceId)) continue;
                    filtered.add(row);
                }
            }
            built.manualKeys = manualKeysFor(manualTvg, filtered);
            // The context refers to the same index and reuse-count objects as lookupCache; they
            // are shared, not copied.
            built.reuseCounts = globalIndex.reuseCounts;
            built.index = globalIndex.index;

            // The entry is stored even if another thread stored a different one meanwhile; the
            // last write wins.
            synchronized (CACHE_LOCK) {
                candidateCache = built;
            }
            current = built;
        }

        ArrayList<DeviceRecord> out = buildCandidates(
            channelId,
            current.channelName,
            current.tvgId,
            current.manualKeys,
            current.reuseCounts,
            current.index,
            query,
            limit
        );
        if (!TextUtils.isEmpty(trimToNull(current.playlistName))) {
            for (DeviceRecord row : out) {
            }
        }
        return out;
    }

    /**
     * Lance en transaction l'association automatique des chaines ciblees et retourne le compteur rempli par la tache.
     */
    public final int autoMapChannels(long userId,
                                     long playlistId,
                                     long groupId,
                                     Long preferredSourceId) {
        if (userId <= 0L || playlistId <= 0L) return 0;
        final Long selectedSourceId;

        // A positive preferred source must be one of the enabled sources, or nothing is mapped and
        // 0 is returned. Zero or negative means no preferred source.
        if (preferredSourceId > 0L) {
            HashSet<Long> validSourceIds = enabledSourceIds(userId, playlistId);
            if (!validSourceIds.contains(preferredSourceId)) return 0;
            selectedSourceId = preferredSourceId;
        } else {
            selectedSourceId = null;
        }

        final List<ChaineTVEntity> targets;
        // A positive groupId selects one group. Long.MIN_VALUE selects channels with a null
        // sourceId. Any other value selects all channels.
        if (groupId > 0L) {
            targets = db.getChaineTVDao().getChannelsInGroup(userId, playlistId, groupId);
        } else {
            ArrayList<ChaineTVEntity> all = db.getChaineTVDao().getChannels(userId, playlistId);
            // Long.MIN_VALUE : seulement les chaines sans sourceId.
            if (groupId == Long.MIN_VALUE && !all.isEmpty()) {
                ArrayList<ChaineTVEntity> uncategorized = new ArrayList<>();
                for (ChaineTVEntity row : all) {
                    if (row == null) continue;
                    if (row.id <= 0) continue;
                    if (row.sourceId != null) continue;
                    uncategorized.add(row);
                }
                targets = uncategorized;
            } else {
                targets = all;
            }
        }
        if (targets.isEmpty()) return 0;

        final long mapTime = System.currentTimeMillis();
        // The one-element array lets the transaction task report how many channels it changed.
        final int[] changed = new int[]{0};
        db.runInTransaction(new EpgOverrideTask(
            this,
            targets,
            userId,
            playlistId,
            selectedSourceId,
            changed,
            mapTime
        ));
        // The caches are kept when the task reports no change.
        if (changed[0] > 0) clearCaches();
        return changed[0];
    }

    /**
     * Enregistre l'URL de repli comme source EPG de la playlist.
     */
    public final void insertDefaultSource(long userId, long playlistId, @Nullable String url) {
        // Nothing is written and the caches are kept when the URL cleans to nothing.
        PairingOptions fallback = urlDraft(url);
        if (fallback == null) return;
        db.runInTransaction(new androidx.media3.exoplayer.audio.h_2(this, fallback, 2, userId, playlistId));
        clearCaches();
    }

    /**
     * Charge le detail EPG d'une chaine : nom, source preferee et etat de chaque source.
     */
    @NonNull
    public final MixedRecord loadChannelDetails(@Nullable String playlistEpgUrl,
                                                long userId,
                                                int channelId,
                                                long playlistId) {
        MixedRecord out = new MixedRecord();
        out.channelName = "";
        out.sourceRows = new ArrayList<>();
        new ArrayList<>();
        out.candidates = new ArrayList<>();

        // A missing channel keeps its id as the name and no tvg id.
        ChaineTVEntity channel = db.getChaineTVDao().findChannel(channelId, userId, playlistId);
        if (channel != null) {
            String channelName = trimToNull(channel.getDisplayName());
            if (channelName == null) channelName = trimToNull(channel.name);
            out.channelName = channelName == null ? Integer.toString(channelId) : channelName;
            out.tvgId = AppUtils.normalizeTvgId(channel.tvgId);
        } else {
            out.channelName = Integer.toString(channelId);
        }

        playlistLabel(playlistId);
        List<PlaylistEpgSourceEntity> sources = getOrCreateSources(userId, playlistId, playlistEpgUrl);
        HashMap<Long, PlaylistEpgSourceEntity> sourceById = new HashMap<>();
        for (PlaylistEpgSourceEntity source : sources) {
            if (source == null) continue;
            if (source.sourceId <= 0L) continue;
            sourceById.put(source.sourceId, source);
        }
        List<EpgManualChannelMapEntity> manualRows = epgManualChannelMapDao.getMappingsByType(channelId, userId, playlistId);
        // One manual mapping per source: the row with the latest updatedAt wins, and a tie goes to
        // the later row.
        HashMap<Long, EpgManualChannelMapEntity> manualBySourceId = new HashMap<>();
        for (EpgManualChannelMapEntity row : manualRows) {
            if (row == null) continue;
            if (row.sourceId <= 0L) continue;
            EpgManualChannelMapEntity previous = manualBySourceId.get(row.sourceId);
            if (previous == null || row.updatedAt >= previous.updatedAt) {
                manualBySourceId.put(row.sourceId, row);
            }
        }

        EpgChannelSourceOverrideEntity override = epgChannelSourceOverrideDao.findOverride(channelId, userId, playlistId);
        // The override is reported only when its preferred source exists and is enabled. Otherwise
        // preferredSourceId and strictMode keep their defaults.
        if (override != null &&
            override.preferredSourceId > 0L) {
            PlaylistEpgSourceEntity source = sourceById.get(override.preferredSourceId);
            if (source != null && source.enabled) {
                out.preferredSourceId = override.preferredSourceId;
                out.strictMode = override.strictMode;
            }
        }

        ArrayList<ChannelMappingRow> providerRows = new ArrayList<>(sources.size());
        // One row per stored source with a positive id, disabled ones included. The label comes
        // from sourceLabel, and empty strings stand in for a null label or URL.
        for (PlaylistEpgSourceEntity source : sources) {
            if (source == null) continue;
            long sourceId = source.sourceId;
            if (sourceId <= 0L) continue;
            ChannelMappingRow row = new ChannelMappingRow();
            row.label = "";
            row.url = "";
            row.sourceId = sourceId;
            row.label = sourceLabel(source);
            if (row.label == null) row.label = "";
            row.name = row.label;
            row.url = trimToNull(source.url);
            if (row.url == null) row.url = "";
            row.enabled = source.enabled;
            EpgManualChannelMapEntity manual = manualBySourceId.get(sourceId);
            if (manual != null) {
                row.sourceChannelId = trimToNull(manual.sourceChannelId);
                row.locked = manual.locked;
            }
            providerRows.add(row);
        }

        out.sourceRows = providerRows;
        new ArrayList<>();
        out.candidates = new ArrayList<>();
        return out;
    }

    /**
     * Charge le resume EPG de chaque chaine de la playlist.
     */
    @NonNull
    public final ArrayList<ProfileRecord> loadChannelSummaries(long userId,
                                                               long playlistId,
                                                               @Nullable String playlistEpgUrl) {
        List<PlaylistEpgSourceEntity> sources = getOrCreateSources(userId, playlistId, playlistEpgUrl);
        HashMap<Long, PlaylistEpgSourceEntity> sourceById = new HashMap<>();
        for (PlaylistEpgSourceEntity source : sources) {
            if (source == null) continue;
            if (source.sourceId <= 0L) continue;
            sourceById.put(source.sourceId, source);
        }

        ArrayList<ChaineTVEntity> channels = db.getChaineTVDao().getChannels(userId, playlistId);
        if (channels.isEmpty()) return new ArrayList<>();

        ArrayList<EpgManualChannelMapEntity> mappings = epgManualChannelMapDao.getMappings(userId, playlistId);
        // Collects, per channel, the distinct enabled sources that have a manual mapping.
        HashMap<Integer, Set<Long>> activeMappedSourcesByChannelId = new HashMap<>();
        for (EpgManualChannelMapEntity mapping : mappings) {
            if (mapping == null || mapping.localChannelId <= 0) continue;
            if (mapping.sourceId <= 0L) continue;
            PlaylistEpgSourceEntity source = sourceById.get(mapping.sourceId);
            if (source == null || !source.enabled) continue;
            Set<Long> mappedSourceIds = activeMappedSourcesByChannelId.get(mapping.localChannelId);
            if (mappedSourceIds == null) {
                mappedSourceIds = new HashSet<>();
                activeMappedSourcesByChannelId.put(mapping.localChannelId, mappedSourceIds);
            }
            mappedSourceIds.add(mapping.sourceId);
        }

        ArrayList<EpgChannelSourceOverrideEntity> overrides = epgChannelSourceOverrideDao.getOverrides(userId, playlistId);
        HashMap<Integer, EpgChannelSourceOverrideEntity> overrideByChannelId = new HashMap<>();
        // Overrides are kept only for an enabled preferred source. For the same channel, a later
        // override replaces an earlier one.
        for (EpgChannelSourceOverrideEntity override : overrides) {
            if (override == null || override.localChannelId <= 0) continue;
            if (override.preferredSourceId <= 0L) continue;
            PlaylistEpgSourceEntity preferredSource = sourceById.get(override.preferredSourceId);
            if (preferredSource == null || !preferredSource.enabled) continue;
            overrideByChannelId.put(override.localChannelId, override);
        }

        ArrayList<ProfileRecord> out = new ArrayList<>(channels.size());
        for (ChaineTVEntity channel : channels) {
            if (channel == null || channel.id <= 0) continue;

            // Name fallback order: display name, then raw name, then the channel id.
            String channelName = trimToNull(channel.getDisplayName());
            if (channelName == null) channelName = trimToNull(channel.name);
            if (channelName == null) channelName = Integer.toString(channel.id);
            String canonicalTvgId = AppUtils.normalizeTvgId(channel.tvgId);

            // The record's own fields, as the assignment list reads them: version = channel id,
            // expiresAt = group id, note = name, token = tvg id, level = mapped sources,
            // deadline = preferred source, active = strict mode, region = preferred source label.
            ProfileRecord row = new ProfileRecord();
            row.version = channel.id;
            row.expiresAt = channel.groupId;
            row.note = channelName;
            row.token = canonicalTvgId;
            Set<Long> activeMappedSources = activeMappedSourcesByChannelId.get(channel.id);
            // Mappings to sources 3 and 5, both enabled, give a level of 2.
            row.level = activeMappedSources != null ? activeMappedSources.size() : 0;

            EpgChannelSourceOverrideEntity override = overrideByChannelId.get(channel.id);
            if (override != null && override.preferredSourceId > 0L) {
                row.deadline = override.preferredSourceId;
                row.active = override.strictMode;
                row.region = sourceLabel(sourceById.get(override.preferredSourceId));
            }

            out.add(row);
        }
        return out;
    }

    /**
     * Retourne les identifiants des sources EPG actives de la playlist.
     */
    @NonNull
    public final HashSet<Long> enabledSourceIds(long userId, long playlistId) {
        HashSet<Long> out = new HashSet<>();
        // Only enabled sources with a positive id are included.
        ArrayList<PlaylistEpgSourceEntity> sources = playlistEpgSourceDao.getSources(userId, playlistId);
        if (sources.isEmpty()) return out;
        for (PlaylistEpgSourceEntity source : sources) {
            if (source == null) continue;
            if (source.sourceId <= 0L) continue;
            if (!source.enabled) continue;
            out.add(source.sourceId);
        }
        return out;
    }

    /**
     * Retourne les sources actives, ou l'URL de repli si la playlist n'a aucune source.
     */
    @NonNull
    public final ArrayList<PairingOptions> sourcesOrDefault(long userId,
                                                            long playlistId,
                                                            @Nullable String playlistEpgUrl) {
        List<PlaylistEpgSourceEntity> rows = playlistEpgSourceDao.getSources(userId, playlistId);
        ArrayList<PairingOptions> out = toSourceDrafts(rows, true);
        if (!out.isEmpty()) return out;

        // The fallback URL is used only when the playlist has no stored sources at all. Sources
        // that are stored but disabled or unusable give an empty list.
        if (playlistEpgSourceDao.countSources(userId, playlistId) > 0) {
            return new ArrayList<>();
        }

        PairingOptions fallback = urlDraft(playlistEpgUrl);
        if (fallback == null) return new ArrayList<>();
        ArrayList<PairingOptions> fallbackRows = new ArrayList<>(1);
        fallbackRows.add(fallback);
        return fallbackRows;
    }

    /**
     * Calcule la correspondance EPG des chaines ciblees, en parallele pour les grandes listes.
     */
    @NonNull
    public final ArrayList<ChannelSettings> matchAllChannels(long userId,
                                                             long playlistId,
                                                             long groupId) {
        if (userId <= 0L || playlistId <= 0L) return new ArrayList<>();

        List<ChaineTVEntity> channels;
        if (groupId > 0L) {
            channels = db.getChaineTVDao().getChannelsInGroup(userId, playlistId, groupId);
        } else {
            ArrayList<ChaineTVEntity> all = db.getChaineTVDao().getChannels(userId, playlistId);
            // Long.MIN_VALUE : seulement les chaines sans sourceId.
            if (groupId == Long.MIN_VALUE && !all.isEmpty()) {
                ArrayList<ChaineTVEntity> uncategorized = new ArrayList<>();
                for (ChaineTVEntity row : all) {
                    if (row == null) continue;
                    if (row.id <= 0) continue;
                    if (row.sourceId != null) continue;
                    uncategorized.add(row);
                }
                channels = uncategorized;
            } else {
                channels = all;
            }
        }
        if (channels.isEmpty()) return new ArrayList<>();

        // The index, the reuse counts and the mapping map are built once and shared by all
        // channels; the matching code shown only reads them.
        ScheduleState lookup = getLookupCache(userId, playlistId);
        HashMap<String, Integer> openerMap = lookup.reuseCounts;
        EpgLookupMaps index = lookup.index;
        HashSet<Long> validSourceIds = enabledSourceIds(userId, playlistId);
        ArrayList<EpgManualChannelMapEntity> allManual = epgManualChannelMapDao.getMappings(userId, playlistId);
        HashMap<Integer, List<EpgManualChannelMapEntity>> manualEpgMappingsByChannelId = new HashMap<>();
        // Manual mappings are grouped by local channel, keeping only rows whose source is enabled.
        for (EpgManualChannelMapEntity row : allManual) {
            if (row == null) continue;
            if (row.localChannelId <= 0) continue;
            if (row.sourceId <= 0L) continue;
            if (!validSourceIds.contains(row.sourceId)) continue;
            List<EpgManualChannelMapEntity> bucket = manualEpgMappingsByChannelId.get(row.localChannelId);
            if (bucket == null) {
                bucket = new ArrayList<>();
                manualEpgMappingsByChannelId.put(row.localChannelId, bucket);
            }
            bucket.add(row);
        }
        // Evaluates to max(2, min(8, 24)) = 8 candidates per channel.
        int parseLimit = Math.max(2, Math.min(AUTO_MATCH_MAX_LIMIT, 24));

        ArrayList<ChannelSettings> out = new ArrayList<>(channels.size());
        // 8 processors give 4 threads; 1 processor gives 1 thread and keeps matching sequential.
        int threadCount = Math.min(MATCH_PARALLEL_MAX_THREADS,
            Math.max(1, Runtime.getRuntime().availableProcessors()));
        if (channels.size() < MATCH_PARALLEL_THRESHOLD || threadCount <= 1) {
            for (ChaineTVEntity channel : channels) {
                ChannelSettings row = matchChannel(channel, manualEpgMappingsByChannelId, openerMap, index, parseLimit);
                if (row != null) out.add(row);
            }
        } else {
            ExecutorService pool = Executors.newFixedThreadPool(threadCount);
            try {
                ArrayList<Future<ChannelSettings>> pending = new ArrayList<>(channels.size());
                for (ChaineTVEntity channel : channels) {
                    pending.add(pool.submit(new MatchChannelTask(
                        this,
                        channel,
                        manualEpgMappingsByChannelId,
                        openerMap,
                        index,
                        parseLimit
                    )));
                }
                // Results are collected in submission order. A task that throws is skipped, so its
                // channel is missing from the result.
                for (Future<ChannelSettings> task : pending) {
                    try {
                        ChannelSettings row = task.get();
                        if (row != null) out.add(row);
                    } catch (Exception ignored) {}
                }
            } finally {
                // The pool is shut down in finally, so its threads are released even if collecting
                // throws.
                pool.shutdown();
            }
        }

        out.sort(Comparator
            .comparingInt(new IntFieldSelector(5))
            .reversed()
            .thenComparing(Comparator.comparingInt(new IntFieldSelector(6)).reversed())
            .thenComparing(Comparator.comparingInt(new IntFieldSelector(1)).reversed())
            .thenComparing(new TieBreaker(2)));
        return out;
    }

    /**
     * Construit l'index de recherche EPG de la playlist, ou reprend celui en cache depuis moins de cinq minutes.
     */
    @NonNull
    public final ScheduleState getLookupCache(long userId, long playlistId) {
        // A fresh entry for the same user and playlist is returned as is, and an expired one is
        // dropped. The rebuild below runs outside the lock.
        synchronized (CACHE_LOCK) {
            ScheduleState cached = lookupCache;
            if (cached != null &&
                cached.userId == userId &&
                cached.playlistId == playlistId) {
                if (System.currentTimeMillis() - cached.createdAt <= CACHE_TTL_MS) {
                    return cached;
                }
                lookupCache = null;
            }
        }

        ScheduleState built = new ScheduleState();
        built.userId = userId;
        built.playlistId = playlistId;
        built.createdAt = System.currentTimeMillis();

        HashMap<String, Integer> openerMap = new HashMap<>();
        ArrayList<ChaineTVEntity> allChannels = db.getChaineTVDao().getChannels(userId, playlistId);
        ArrayList<SettingsEntry> rows = epgDao.getProgramsForChannel(playlistId);
        ArrayList<PlaylistEpgSourceEntity> sources = playlistEpgSourceDao.getSources(userId, playlistId);

        EpgLookupMaps index = new EpgLookupMaps();
        // Local channels grouped by normalized tvg id; these groups become the alias channels in
        // scoreCandidate.
        HashMap<String, List<ChaineTVEntity>> channelsByCanonicalKey = new HashMap<>();
        if (!allChannels.isEmpty()) {
            for (ChaineTVEntity channelRow : allChannels) {
                throwIfCancelled();
                if (channelRow == null || channelRow.id <= 0) continue;
                String tvgId = AppUtils.normalizeTvgId(channelRow.tvgId);
                if (TextUtils.isEmpty(tvgId)) continue;
                List<ChaineTVEntity> bucket = channelsByCanonicalKey.get(tvgId);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    channelsByCanonicalKey.put(tvgId, bucket);
                }
                bucket.add(channelRow);
            }
        }
        index.channelsByKey = channelsByCanonicalKey;
        HashSet<String> seen = new HashSet<>();
        HashMap<Long, Integer> sourcePriorityById = new HashMap<>();
        HashMap<Long, String> sourceLabelById = new HashMap<>();
        for (PlaylistEpgSourceEntity source : sources) {
            if (source == null) continue;
            if (source.sourceId <= 0L || !source.enabled) continue;
            // A non-positive priority becomes Integer.MAX_VALUE, so it ranks after every positive
            // priority.
            int priority = source.priority > 0 ? source.priority : Integer.MAX_VALUE;
            sourcePriorityById.put(source.sourceId, priority);
            String label = trimToNull(sourceLabel(source));
            if (!TextUtils.isEmpty(label)) {
                sourceLabelById.put(source.sourceId, label);
            }
        }
        // With no enabled source, the index holds the channel groups but no keys, so candidate
        // searches return nothing until the cache expires or is cleared.
        if (sourcePriorityById.isEmpty()) {
            built.reuseCounts = openerMap;
            built.index = index;
            synchronized (CACHE_LOCK) {
                lookupCache = built;
            }
            return built;
        }

        ArrayList<String> keys = (ArrayList<String>) index.keys;
        HashMap<String, String> labels = (HashMap<String, String>) index.labels;
        HashMap<String, String> lowerLabels = (HashMap<String, String>) index.lowerLabels;
        HashMap<String, String> normalizedLabels = (HashMap<String, String>) index.normalizedLabels;
        HashMap<String, String> lowerKeys = (HashMap<String, String>) index.lowerKeys;
        HashMap<String, Set<String>> keysByNormalizedLabel = (HashMap<String, Set<String>>) index.keysByNormalizedLabel;
        HashMap<String, Set<String>> keysByToken = (HashMap<String, Set<String>>) index.keysByToken;
        HashMap<Long, Integer> sourcePriorities = (HashMap<Long, Integer>) index.sourcePriorities;
        HashMap<Long, String> sourceLabels = (HashMap<Long, String>) index.sourceLabels;
        HashMap<String, Set<Long>> sourceIdsByKey = (HashMap<String, Set<Long>>) index.sourceIdsByKey;
        HashMap<String, Long> bestSourceIdByKey = (HashMap<String, Long>) index.bestSourceIdByKey;
        HashMap<String, String> bestSourceLabelByKey = (HashMap<String, String>) index.bestSourceLabelByKey;
        HashMap<String, Integer> sourceCountByKey = (HashMap<String, Integer>) index.sourceCountByKey;

        // Cles deja fournies par une source active : leurs lignes sans source sont ignorees.
        HashSet<String> manualBlockedKeys = new HashSet<>();
        for (SettingsEntry row : rows) {
            throwIfCancelled();
            if (row == null) continue;
            Long sourceId = row.sourceId;
            if (sourceId == null || sourceId <= 0L) continue;
            if (!sourcePriorityById.containsKey(row.sourceId)) continue;
            String tvgId = AppUtils.normalizeTvgId(row.channelId);
            if (TextUtils.isEmpty(tvgId)) continue;
            manualBlockedKeys.add(tvgId);
        }
        // Second pass: rows from unknown or disabled sources are skipped, and rows without a
        // source count only for keys that no enabled source provides. Key k from enabled source 4
        // and from a sourceless row keeps only source 4's row.
        for (SettingsEntry row : rows) {
            throwIfCancelled();
            if (row == null) continue;
            String tvgId = AppUtils.normalizeTvgId(row.channelId);
            if (TextUtils.isEmpty(tvgId)) continue;
            Long sourceId = (row.sourceId == null || row.sourceId <= 0L) ? null : row.sourceId;
            if (sourceId != null && !sourcePriorityById.containsKey(sourceId)) continue;
            if (sourceId == null && manualBlockedKeys.contains(tvgId)) continue;

            // keys keeps first-seen order until it is sorted below. The first non-empty display
            // name, or else the raw channel id, becomes the key's label.
            if (seen.add(tvgId)) {
                keys.add(tvgId);
            }

            String label = trimToNull(row.displayName);
            if (label == null) label = trimToNull(row.channelId);
            if (!TextUtils.isEmpty(label) && !labels.containsKey(tvgId)) {
                labels.put(tvgId, label);
            }

            if (sourceId != null && sourceId > 0L) {
                // getOrDefault cannot miss here, because rows from unknown sources were skipped
                // above.
                int sourcePriority = sourcePriorityById.getOrDefault(sourceId, Integer.MAX_VALUE);
                String sourceLabel = sourceLabelById.get(sourceId);
                if (!TextUtils.isEmpty(tvgId) && sourceId > 0L) {
                    Integer existing = sourcePriorities.get(sourceId);
                    if (existing == null || sourcePriority < existing) {
                        sourcePriorities.put(sourceId, sourcePriority);
                    }
                    sourceLabel = trimToNull(sourceLabel);
                    if (!TextUtils.isEmpty(sourceLabel) && !sourceLabels.containsKey(sourceId)) {
                        sourceLabels.put(sourceId, sourceLabel);
                    }
                    Set<Long> bucket = sourceIdsByKey.get(tvgId);
                    if (bucket == null) {
                        bucket = new HashSet<>();
                        sourceIdsByKey.put(tvgId, bucket);
                    }
                    bucket.add(sourceId);
                }
            }
        }

        if (!keys.isEmpty()) {
            keys.sort(new androidx.media3.datasource.cache.a_2(13));
            // For each key, the label falls back to an alias channel's name and then to the key
            // itself, so every key gets all four text forms.
            for (String tvgId : keys) {
                throwIfCancelled();
                if (TextUtils.isEmpty(tvgId)) continue;
                String display = trimToNull(labels.get(tvgId));
                if (TextUtils.isEmpty(display)) {
                    List<ChaineTVEntity> aliasChannels = channelsByCanonicalKey.get(tvgId);
                    if (aliasChannels != null) {
                        for (ChaineTVEntity aliasChannel : aliasChannels) {
                            String value = displayName(aliasChannel);
                            if (!TextUtils.isEmpty(value)) {
                                display = value;
                                break;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(display)) display = tvgId;
                }

                String normalized = normalizeKey(display);
                if (TextUtils.isEmpty(normalized)) normalized = normalizeKey(tvgId);
                if (TextUtils.isEmpty(normalized)) normalized = tvgId;

                labels.put(tvgId, display);
                lowerLabels.put(tvgId, display.toLowerCase(Locale.ROOT));
                normalizedLabels.put(tvgId, normalized);
                lowerKeys.put(tvgId, tvgId.toLowerCase(Locale.ROOT));
                addToIndex(normalized, tvgId, keysByNormalizedLabel);

                // Tokens from both the label and the key point back to the key in keysByToken.
                for (String token : tokenize(display)) {
                    addToIndex(token, tvgId, keysByToken);
                }
                for (String token : tokenize(tvgId)) {
                    addToIndex(token, tvgId, keysByToken);
                }
            }

            if (!sourceIdsByKey.isEmpty()) {
                for (Map.Entry<String, Set<Long>> entry : sourceIdsByKey.entrySet()) {
                    String canonicalKey = entry.getKey();
                    Set<Long> bucket = entry.getValue();
                    if (TextUtils.isEmpty(canonicalKey) || bucket == null || bucket.isEmpty()) continue;

                    // Source retenue : meilleure priorite, puis plus petit identifiant.
                    int bestPriority = Integer.MAX_VALUE;
                    long bestSourceId = 0L;
                    for (Long sourceId : bucket) {
                        if (sourceId == null || sourceId <= 0L) continue;
                        int sourcePriority = sourcePriorities.getOrDefault(sourceId, Integer.MAX_VALUE);
                        // Example: sources 7 and 3, both priority 2, give 3; a source 9 with
                        // priority 1 would beat both.
                        if (bestSourceId <= 0L ||
                            sourcePriority < bestPriority ||
                            (sourcePriority == bestPriority && sourceId < bestSourceId)) {
                            bestSourceId = sourceId;
                            bestPriority = sourcePriority;
                        }
                    }
                    if (bestSourceId > 0L) {
                        bestSourceIdByKey.put(canonicalKey, bestSourceId);
                        String sourceLabel = trimToNull(sourceLabels.get(bestSourceId));
                        if (!TextUtils.isEmpty(sourceLabel)) {
                            bestSourceLabelByKey.put(canonicalKey, sourceLabel);
                        }
                    }
                    // sourceCountByKey is the number of enabled sources that provide the key.
                    sourceCountByKey.put(canonicalKey, bucket.size());
                }
            }
        }

        built.reuseCounts = openerMap;
        built.index = index;
        synchronized (CACHE_LOCK) {
            lookupCache = built;
        }
        return built;
    }

    /**
     * Retourne les sources de la playlist, en creant d'abord la source de repli si aucune n'existe.
     */
    @NonNull
    public final List<PlaylistEpgSourceEntity> getOrCreateSources(long userId,
                                                                  long playlistId,
                                                                  @Nullable String playlistEpgUrl) {
        List<PlaylistEpgSourceEntity> existing = playlistEpgSourceDao.getSources(userId, playlistId);
        // The fallback is inserted only when no source exists and the fallback URL cleans
        // to something. The sources are then read again.
        if (!existing.isEmpty()) return existing;

        PairingOptions fallback = urlDraft(playlistEpgUrl);
        if (fallback == null) return new ArrayList<>();

        // insertDefaultSource also clears the caches before the sources are read again.
        insertDefaultSource(userId, playlistId, playlistEpgUrl);
        return playlistEpgSourceDao.getSources(userId, playlistId);
    }

    /**
     * Retourne toutes les sources de la playlist, ou a defaut l'URL de repli.
     */
    @NonNull
    public final ArrayList<PairingOptions> sourcesOrDefaultAll(long userId,
                                                               long playlistId,
                                                               @Nullable String playlistEpgUrl) {
        // Rows come from getEnabledSources, and enabledOnly false keeps each row's flag. Unlike
        // sourcesOrDefault, the fallback is used whenever no usable draft results.
        List<PlaylistEpgSourceEntity> rows = playlistEpgSourceDao.getEnabledSources(userId, playlistId);
        ArrayList<PairingOptions> out = toSourceDrafts(rows, false);

        if (!out.isEmpty()) return out;

        PairingOptions fallback = urlDraft(playlistEpgUrl);
        if (fallback == null) return new ArrayList<>();
        ArrayList<PairingOptions> fallbackRows = new ArrayList<>(1);
        fallbackRows.add(fallback);
        return fallbackRows;
    }

    /**
     * Recopie l'URL de la source principale dans la playlist si elle a change.
     */
    public final void syncEpgUrl(long userId, long playlistId) {
        PlaylistEntity playlist = playlistDao.getPlaylist(playlistId);
        // Returns without change unless the playlist exists and its owner is userId.
        if (playlist == null || playlist.userOwnerId != userId) return;
        PlaylistEpgSourceEntity primary = playlistEpgSourceDao.findSource(userId, playlistId);
        // When findSource returns nothing, target is null and the playlist's URL gets cleared.
        final String target = primary != null ? cleanUrl(primary.url) : null;
        String current = trimToNull(playlist.getEpgUrl());
        // No write happens when both values are equal, including when both are null.
        if (TextUtils.equals(current, target)) return;
        playlist.setEpgUrl(target);
        playlistDao.updatePlaylist(playlist);
    }

    /**
     * Enregistre les sources EPG de la playlist : URL nettoyees et dedoublonnees, cinq au plus, priorites renumerotees.
     */
    public final void saveSources(long userId,
                                  long playlistId,
                                  @NonNull ArrayList<PairingOptions> input,
                                  @Nullable String fallbackUrl) {
        // One timestamp is used for createdAt and updatedAt of every row.
        final long stamp = System.currentTimeMillis();
        ArrayList<PairingOptions> incoming = new ArrayList<>();
        for (PairingOptions row : input) {
            if (row == null) continue;
            String url = cleanUrl(row.url);
            if (TextUtils.isEmpty(url)) continue;
            PairingOptions clean = new PairingOptions();
            clean.sourceId = row.sourceId;
            clean.url = url;
            clean.priority = row.priority;
            clean.enabled = row.enabled;
            clean.label = trimToNull(row.label);
            incoming.add(clean);
        }
        // The fallback is used only when no input URL survives cleaning.
        if (incoming.isEmpty()) {
            PairingOptions fallback = urlDraft(fallbackUrl);
            if (fallback != null) {
                incoming.add(fallback);
            }
        }

        incoming.sort(Comparator
            .comparingInt(new IntFieldSelector(2))
            .thenComparing(new TieBreaker(3)));

        ArrayList<PlaylistEpgSourceEntity> rows = new ArrayList<>();
        HashSet<String> seenUrls = new HashSet<>();
        int priority = 1;
        for (PairingOptions source : incoming) {
            // Deduplication and the cap apply after sorting: the first occurrence of a URL in
            // sorted order is kept, and at most five rows are built.
            if (rows.size() >= MAX_EPG_SOURCES) break;
            if (source == null || TextUtils.isEmpty(source.url)) continue;
            String trimmedUrl = source.url.trim();
            if (trimmedUrl.isEmpty()) continue;
            if (!seenUrls.add(trimmedUrl)) continue;

            PlaylistEpgSourceEntity row = new PlaylistEpgSourceEntity();
            // Positive ids are carried over, and other rows keep the entity's default id.
            if (source.sourceId != null && source.sourceId > 0L) {
                row.sourceId = source.sourceId;
            }
            row.userId = userId;
            row.playlistId = playlistId;
            row.url = source.url;
            // Priorities are renumbered 1, 2, 3 and so on in sorted order, whatever the input
            // values were.
            row.priority = priority;
            row.enabled = source.enabled;
            row.label = source.label;
            row.createdAt = stamp;
            row.updatedAt = stamp;
            rows.add(row);
            priority++;
        }
        // The task runs even with an empty row list, and the caches are cleared afterwards.
        db.runInTransaction(new EpgSyncTask(this, userId, playlistId, rows, stamp));
        clearCaches();
    }

    /** Same DAOs under the names the EPG sync tasks use. */
    public final PlaylistEpgSourceDao epgSourceDao;
    public final EpgManualChannelMapDao manualMapDao;
    public final EpgChannelSourceOverrideDao overrideDao;


    /**
     * The playlist's guide URL (after an edit) becomes its first guide source; the other sources
     * follow in their order, the same URL is not kept twice. With no usable URL the sources stay
     * as they are. The lookup caches are cleared either way.
     */
    public final void refreshEpg(long userId, long playlistId, @Nullable String epgUrl) {
        PairingOptions primary = urlDraft(epgUrl);
        if (primary == null) {
            clearCaches();
            return;
        }
        ArrayList<PairingOptions> ordered = new ArrayList<>();
        ordered.add(primary);
        // sourcesOrDefaultAll receives no fallback URL here, so only stored sources follow the
        // primary. New URL A with stored B, A, C gives A = 1, B = 2, C = 3.
        for (PairingOptions source : sourcesOrDefaultAll(userId, playlistId, null)) {
            if (source == null || primary.url.equals(cleanUrl(source.url))) {
                continue;
            }
            source.priority = ordered.size() + 1;
            ordered.add(source);
        }
        // epgUrl is also passed as the fallback, which saveSources uses only if every URL fails
        // cleaning.
        saveSources(userId, playlistId, ordered, epgUrl);
    }
}
