package com.galrano.launcher.system

/**
 * What an import did: where it came from, how much was placed and what was missed.
 */
sealed interface ImportOutcome {
    /**
     * Counts come from a completed import from the named source.
     */
    data class Imported(
        val source: String,
        val groups: Int,
        val apps: Int,
        val favorites: Int,
    ) : ImportOutcome

    /** A text import that held nothing to place. */
    object TextEmpty : ImportOutcome

    /**
     * An arrangement imported from text; lines naming apps that are not installed are reported
     * back in [unmatched].
     */
    data class TextImported(val groups: Int, val apps: Int, val unmatched: List<String>) :
        ImportOutcome

    /**
     * No source yielded anything; the sources checked are listed in tried.
     */
    data class NothingFound(val tried: List<String>) : ImportOutcome
}
