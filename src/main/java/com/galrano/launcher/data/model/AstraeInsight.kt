package com.galrano.launcher.data.model

/**
 * Il fait Beau Ciel — interprétation simple du thème natal.
 */
data class AstraeInsight(
    val sunSign: String,
    val element: String,     // Feu | Terre | Air | Eau
    val quality: String,     // Cardinal | Fixe | Mutable
    val moonSign: String,
    val ascendantSign: String?,
)
