package com.galrano.launcher.data.missions

/** Résultat de la clôture d'une mission. */
data class MissionOutcome(
    /** Points réellement crédités. */
    val pointsCredited: Int,
    /** Raison d'un crédit nul, si présente. */
    val message: String?,
)
