package com.galrano.launcher.search.knowledge

/**
 * Une entrée du réseau de connaissances.
 */
data class KnowledgeEntry(
    val id: String,
    val title: String,
    val aliases: List<String>,
    val category: KnowledgeCategory,
    val shortDefinition: String,
    val longDefinition: String?,
    val layers: List<KnowledgeLayer>,
    val keywords: List<String>,
    val related: List<KnowledgeRelation>,
    val actions: List<KnowledgeAction>,
    /** Clés de lecture contextuelle. */
    val contextKeys: List<String>,
    val reviewed: Boolean,
) {
    /** Outils référencés par les actions, hors « launcher » sauf s'il est le seul. */
    val toolKeys: List<String> get() = actions.map { it.tool }.distinct().filter { it != "launcher" }
            .ifEmpty { actions.map { it.tool }.distinct() }
}
