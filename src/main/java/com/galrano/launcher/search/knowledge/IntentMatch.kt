package com.galrano.launcher.search.knowledge

/** Result of intent parsing. */
data class IntentMatch(
    val kind: IntentKind,
    /** Captured object phrase, when the intent carried one. */
    val subject: String?,
    /** Explicitly mapped subject concept, when the rule targets one. */
    val entryId: String?,
    /** Explicitly mapped category, when the rule targets one. */
    val category: KnowledgeCategory?,
    val ruleId: String
)
