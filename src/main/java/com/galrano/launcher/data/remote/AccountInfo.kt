package com.galrano.launcher.data.remote

/**
 * Informations compte.
 *
 * - [pseudo] : null si aucun pseudo n'est connu.
 * - [athanorLevel] / [athanorPoints] : niveau et Pts sur l'Athanor ; null si non renseignés.
 */
data class AccountInfo(
    val pseudo: String?,
    val plan: String,
    val trialDaysLeft: Int? = null,
    val trialExpired: Boolean = false,
    val athanorLevel: Int? = null,
    val athanorPoints: Long? = null,
    /** Nombre de followers ; null si indisponible. */
    val followers: Int? = null,
)
