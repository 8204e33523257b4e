package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fila de perfil Sapientia para el cliente Android.
 *
 * Ambos campos son opcionales en el JSON remoto y usan nombres en snake_case.
 */
@Serializable
data class SapientiaProfileRowDto(
    @SerialName("archetype_primary") val archetypePrimary: String? = null,
    @SerialName("attempts_count") val attemptsCount: Int = 0,
)
