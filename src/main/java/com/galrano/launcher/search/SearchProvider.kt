package com.galrano.launcher.search

/**
 * A source of global-search results.
 */
interface SearchProvider {
    /**
     * Returns an empty list when nothing matches, including for a blank query.
     */
    fun search(query: String): List<SearchResult>
}
