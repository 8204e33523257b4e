package com.galrano.launcher.data.terradex

/** État Terradex. */
sealed interface TerradexState {
    /** Chargement initial. */
    data object Loading : TerradexState

    /** Utilisateur déconnecté. */
    data object SignedOut : TerradexState

    /** Terradex indisponible. */
    data object Unavailable : TerradexState

    /** Données prêtes — [speciesCount] espèces ; [last] = dernière découverte, null si aucune. */
    data class Ready(
        val speciesCount: Int,
        val last: TerradexDiscovery?,
    ) : TerradexState
}
