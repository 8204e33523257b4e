package com.galrano.launcher.data.repository

/** Phase lunaire décomposée : libellé 8-phases, illumination, prochain événement, index polaire 0–7. */
internal data class MoonPhase(
    val label: String,
    val illuminationPercent: Int,
    val nextEvent: String,
    val index: Int,
)
