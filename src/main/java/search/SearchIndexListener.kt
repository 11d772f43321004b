package search

/** Pauses, resumes or clears the global full-text indexing (DelegateHandler forwards to SearchIndexManager). */
interface SearchIndexListener {
    fun pauseGlobalIndexing(reason: String)

    fun resumeGlobalIndexing(reason: String)

    fun clearAllIndexState()
}
