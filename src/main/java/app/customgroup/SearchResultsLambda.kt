/*
 * Builds the item list for a search. A blank query loads the whole category through
 * ContentTypeLoader and returns it without filtering. Otherwise, each term is searched on the IO
 * dispatcher, the results are merged with duplicates removed, and only the items passing the
 * filter are returned.
 */
package app.customgroup

import app.lookup.ContentItem
import app.lookup.ContentTypeLoader
import app.lookup.SearchEntriesLambda
import com.albevo.wave_iptv.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchResultsLambda(
    private val query: String,
    private val database: AppDatabase,
    private val sourceId: Long?,
    private val sourceKey: String,
    private val categoryId: Long,
    private val terms: List<String>,
    private val filter: String?
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun execute(): List<*> {
        if (query.isBlank()) {
            return withContext(
                Dispatchers.IO,
                ContentTypeLoader(categoryId, database, sourceId, sourceKey, null)
                    as suspend CoroutineScope.() -> List<*>
            )
        }
        // Results of every search term, each item kept once by its key
        val merged = LinkedHashMap<String, ContentItem>()
        // When no separate terms were given, the whole query is searched as a single term.
        for (term in if (terms.isEmpty()) listOf(query) else terms) {
            val results = withContext(
                Dispatchers.IO,
                SearchEntriesLambda(term, sourceKey, sourceId, database, categoryId, 60, null)
                    as suspend CoroutineScope.() -> List<ContentItem>
            )
            for (item in results) {
                // The key joins type, id and source; for example, type T, id 5 and source S give
                // "T:5@S". When several terms return the same item, the first copy is kept, and
                // LinkedHashMap preserves the order in which items were first seen.
                merged.putIfAbsent("${item.type}:${item.id}@${item.source}", item)
            }
        }
        val filtered = ArrayList<ContentItem>()
        for (item in merged.values) {
            // filter!! throws NullPointerException on this non-blank path if no filter was given.
            if (ContentItem.matchesFilter(item, filter!!)) {
                filtered.add(item)
            }
        }
        return filtered
    }
}
