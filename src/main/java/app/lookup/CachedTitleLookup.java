/*
 * Supplies one of two cached lookups, and the constructor that is used decides which one. The
 * constructor taking (cache, query, language, type) sets kind 0, which returns a trailer key
 * string. The other constructor sets kind 1, which returns a Metadata. Both branches build a key
 * from the media prefix of type, the query and the language, read it through a ContentMatcher
 * cache, and on a miss fetch through TmdbApi with language fallbacks before storing the result
 * with the current time. When the API gate is off or the query is empty, the result is an empty
 * string or an all-null Metadata, and nothing is cached.
 */
package app.lookup;

import android.text.TextUtils;
import android.util.LruCache;

import json.JsonFieldUtils;
import app.tmdb.TmdbApi;

import java.util.Locale;
import java.util.function.Supplier;

public final class CachedTitleLookup implements Supplier {
    /**
     * Selects the branch in get: 0 is the trailer-key lookup, and any other value is the metadata
     * lookup.
     */
    public final int kind;
    public final ContentMatcher cache;
    public final int type;
    public final String query;
    public final String language;

    /**
     * Both constructors take the same values and differ only in argument order, which alone
     * decides kind. Swapping the order at a call site therefore changes the type that get returns.
     */
    public CachedTitleLookup(ContentMatcher cache, int type, String query, String language) {
        this.kind = 1;
        this.cache = cache;
        this.type = type;
        this.query = query;
        this.language = language;
    }

    public CachedTitleLookup(ContentMatcher cache, String query, String language, int type) {
        this.kind = 0;
        this.cache = cache;
        this.query = query;
        this.language = language;
        this.type = type;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                ContentMatcher cache = this.cache;
                boolean enabled = TmdbApi.hasNoApiKeyRequirement();
                // Kind 0 returns this when the gate is off, the query is empty, or no key was
                // found.
                String empty = "";
                if (enabled) {
                    String query = this.query;
                    if (!TextUtils.isEmpty(query)) {
                        // Only the trimmed query enters the key and the fetches, so " Alien " and
                        // "Alien" map to the same cache entry.
                        String trimmed = query.trim();
                        String language = this.language;
                        // Only null falls back to the device locale. An empty language stays
                        // empty, so the key ends in "|", the en-US retry is skipped, and the
                        // null-language fetch comes next.
                        if (language == null) {
                            language = Locale.getDefault().toLanguageTag();
                        }
                        int type = this.type;
                        // For example, query "Alien" with language "fr-FR" gives the prefix for
                        // type followed by "|Alien|fr-FR".
                        String cacheKey = JsonFieldUtils.mediaPrefix(type) + "|" + trimmed + "|" + language;
                        LruCache itemCache = cache.itemCache;
                        String cached = (String) ContentMatcher.getCached(itemCache, cacheKey);
                        if (cached == null) {
                            // Try the requested language, then en-US, then no language at all
                            cached = TmdbApi.fetchTrailerKey(trimmed, JsonFieldUtils.mediaPrefix(type), language);
                            // The en-US retry is skipped when the language is empty or already
                            // en-US, so the same request is not sent twice.
                            if (TextUtils.isEmpty(cached) && !TextUtils.isEmpty(language) && !"en-US".equalsIgnoreCase(language)) {
                                cached = TmdbApi.fetchTrailerKey(trimmed, JsonFieldUtils.mediaPrefix(type), "en-US");
                            }
                            if (TextUtils.isEmpty(cached)) {
                                cached = TmdbApi.fetchTrailerKey(trimmed, JsonFieldUtils.mediaPrefix(type), null);
                            }
                            // A miss on all attempts still stores "", so the next lookup with this
                            // key can be answered from the cache instead of repeating up to three
                            // fetches.
                            String stored = cached == null ? "" : cached;
                            itemCache.put(cacheKey, new CacheEntry2(stored, System.currentTimeMillis()));
                            if (cached == null) return empty;
                        }
                        empty = cached;
                    }
                }
                return empty;
            }
            default: {
                ContentMatcher cache = this.cache;
                Metadata metadata;
                if (!TmdbApi.hasNoApiKeyRequirement()) {
                    metadata = new Metadata(null, null, null, null);
                } else {
                    // Unlike kind 0, the query goes through nullIfBlank instead of trim. An empty
                    // language, not only a null one, falls back to the locale.
                    String normalized = ContentMatcher.nullIfBlank(this.query);
                    if (TextUtils.isEmpty(normalized)) {
                        metadata = new Metadata(null, null, null, null);
                    } else {
                        String language = this.language;
                        if (TextUtils.isEmpty(language)) {
                            language = Locale.getDefault().toLanguageTag();
                        }
                        int type = this.type;
                        String cacheKey = JsonFieldUtils.mediaPrefix(type) + "|" + normalized + "|" + language;
                        LruCache detailCache = cache.detailCache;
                        metadata = (Metadata) ContentMatcher.getCached(detailCache, cacheKey);
                        if (metadata == null) {
                            metadata = ContentMatcher.resolveMetadata(type, normalized, language);
                            // This branch has a single fallback: en-US, and only when the first
                            // Metadata has no value. No attempt is made without a language.
                            if (!metadata.hasAnyValue() && !"en-US".equalsIgnoreCase(language)) {
                                metadata = ContentMatcher.resolveMetadata(type, normalized, "en-US");
                            }
                            // The Metadata is stored even when it holds no values, so an empty
                            // answer is cached like a found one.
                            detailCache.put(cacheKey, new CacheEntry2(metadata, System.currentTimeMillis()));
                        }
                    }
                }
                return metadata;
            }
        }
    }
}
