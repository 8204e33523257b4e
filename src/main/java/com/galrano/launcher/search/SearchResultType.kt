package com.galrano.launcher.search

/** Kinds of results surfaced by global search. */
enum class SearchResultType { APP, SETTING, GALRANO_FUNCTION, NOTIFICATION, KNOWLEDGE }
