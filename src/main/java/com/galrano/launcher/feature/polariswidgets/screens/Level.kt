package com.galrano.launcher.feature.polariswidgets.screens

/** Niveaux de zoom, avec leur titre et l'échelle visée. */
enum class Level(val title: String, val targetScale: Float) {
    /**
     * Scales increase strictly from YEAR to CARD, the order of the declared entries, which
     * ordinal-based code would follow.
     */
    YEAR("Année", 1f),
    SEASON("Saison", 2.4f),
    MONTH("Mois", 5.5f),
    WEEK("Semaine", 12f),
    CARD("Carte", 24f),
}
