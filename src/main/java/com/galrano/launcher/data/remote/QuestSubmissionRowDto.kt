/*
 * Decodes a submission row linking a quest_id to a status.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class QuestSubmissionRowDto(
    @SerialName("quest_id")
    val questId: String,
    val status: String = "pending"
)
