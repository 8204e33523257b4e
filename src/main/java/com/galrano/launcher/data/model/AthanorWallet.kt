package com.galrano.launcher.data.model

/**
 * Wallet — points d'incarnation, stardust, POLSTAR.
 */
data class AthanorWallet(
    val incarnationPoints: Long,
    val stardust: Long,
    val polstar: Double,
)
