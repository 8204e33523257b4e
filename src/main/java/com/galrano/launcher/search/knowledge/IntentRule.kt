package com.galrano.launcher.search.knowledge

/**
 * One ordered intent rule. Patterns are applied to a folded query. When
 * [subjectGroup] is >0, that captured group supplies the subject phrase.
 */
data class IntentRule(
    val id: String,
    val kind: IntentKind,
    val patterns: List<Regex>,
    val subjectGroup: Int,
    val entryId: String?,
    val category: KnowledgeCategory?
)
