package com.galrano.launcher.data.terradex

import kotlinx.serialization.Serializable

/**
 * Une découverte récente : espèce observée et horodatage [observed_at] de l'observation.
 */
@Serializable
data class TerradexObservationRow(
    val species_id: String,
    val scientific_name: String,
    val common_name: String? = null,
    val thumb: String? = null,
    val observed_at: String,
)
