package com.galrano.launcher.data.model

/**
 * État social AKASHA — messages non lus, Live en cours, Constellas connectées.
 */
data class AkashaActivity(
    val unreadMessages: Int,
    val liveInProgress: Boolean,
    val connectedMembers: Int,
)
