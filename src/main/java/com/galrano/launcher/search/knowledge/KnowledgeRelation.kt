package com.galrano.launcher.search.knowledge

/** Типизированное ребро графа. */
data class KnowledgeRelation(
    val type: String,      // например see_also
    val targetId: String,
)
