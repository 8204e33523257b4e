package com.galrano.launcher.search.knowledge

/**
 * Un fait personnel greffé sur une entrée de la Connaissance : un texte, un détail facultatif et
 * une action facultative.
 */
data class PersonalFact(
    val text: String,
    val detail: String? = null,
    val action: KnowledgeAction? = null,
)
