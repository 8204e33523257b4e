/*
 * Maps a quest row's snake_case keys onto Kotlin properties.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class QuestRowDto(
    val id: String,
    val title: String = "",
    @SerialName("points_reward")
    val pointsReward: Int = 0,
    @SerialName("tool_scope")
    val toolScope: String? = null
)
