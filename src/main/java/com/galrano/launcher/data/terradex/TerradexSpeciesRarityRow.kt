package com.galrano.launcher.data.terradex

import kotlinx.serialization.Serializable

/** Ligne minimale — uniquement le code de rareté. */
@Serializable
data class TerradexSpeciesRarityRow(
    val rarity: String? = null,
)
