package com.galrano.launcher.data.missions

/**
 * Repère GPS horodaté d'un parcours de mission.
 */
data class Checkpoint(val lat: Double, val lon: Double, val t: Long)
