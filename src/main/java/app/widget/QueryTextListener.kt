package app.widget

/** Search text as it changes ([applyFilter]) and when it is submitted ([onQuerySubmit]). */
interface QueryTextListener {
    fun applyFilter(query: String?)

    fun onQuerySubmit(query: String?): Boolean
}
