package com.galrano.launcher.search.knowledge

/** Pourquoi une entrée remonte dans la recherche. */
enum class MatchReason { EXACT_TITLE, EXACT_ALIAS, TITLE_PREFIX, ALIAS_PREFIX, TITLE_WORDS, ALIAS_WORDS, KEYWORD, TEXT, FUZZY }
