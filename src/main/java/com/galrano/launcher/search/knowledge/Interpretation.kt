package com.galrano.launcher.search.knowledge

/**
 * Interpretation of a knowledge-mode query: the parsed intent (if any) plus the hits.
 */
data class Interpretation(
    val intent: IntentMatch?,
    val hits: List<KnowledgeHit>
) {
    /**
     * Null when there are no hits; otherwise the first hit in list order.
     */
    val primary: KnowledgeHit? get() = hits.firstOrNull()
}
