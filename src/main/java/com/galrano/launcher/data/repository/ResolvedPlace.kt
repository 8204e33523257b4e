package com.galrano.launcher.data.repository

/** Un lieu résolu. */
data class ResolvedPlace(
    /** Nom de ville. */
    val city: String,
    val country: String?,
    val lat: Double,
    val lon: Double,
    val tz: String?,
)
