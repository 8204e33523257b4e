package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO para una fila remota de misión del sistema.
 *
 * `action`, `tool` y `title` son obligatorios; `points_big` es opcional y llega en snake_case.
 */
@Serializable
data class SystemMissionRowDto(
    val action: String,
    val tool: String,
    val title: String,
    @SerialName("points_big") val pointsBig: String = "",
)
