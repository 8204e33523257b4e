package com.galrano.launcher.search.knowledge

/** A concrete action tied to an entry. */
data class KnowledgeAction(
    /** Tool name. */
    val tool: String,
    val label: String,
    /** Optional extra description of the action. */
    val detail: String?,
    val target: ActionTarget
)
