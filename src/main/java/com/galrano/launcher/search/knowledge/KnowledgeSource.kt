package com.galrano.launcher.search.knowledge

/** Origine d’une donnée, avec son libellé affiché. */
enum class KnowledgeSource(val label: String) {
    /**
     * The label is the display text shown for the data's origin.
     */
    SCIENCE("Science"),
    TRADITION("Tradition"),
    GALRANO("Lecture GALRANO"),
}
