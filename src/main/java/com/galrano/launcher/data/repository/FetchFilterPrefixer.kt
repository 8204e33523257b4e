package com.galrano.launcher.data.repository

// Prefixes a filter with the column name; a filter group in parentheses is joined without a dot.
class FetchFilterPrefixer(private val it: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(filter: String): CharSequence {
        val parenthesized = filter.startsWith("(") && filter.endsWith(")")
        // Example with column "id": "eq.5" becomes "id.eq.5", and "(a.eq.1,b.eq.2)" becomes
        // "id(a.eq.1,b.eq.2)".
        return it.first + (if (parenthesized) "" else ".") + filter
    }
}
