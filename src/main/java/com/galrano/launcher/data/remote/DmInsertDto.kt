/*
 * Encodes a message's content with its sender and receiver ids and pseudos, mapping each id and
 * pseudo property to a snake_case JSON key.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The pseudos are nullable but have no default, so every constructor call must pass them, even as
 * null.
 */
@Serializable
data class DmInsertDto(
    @SerialName("sender_id") val senderId: String,
    @SerialName("receiver_id") val receiverId: String,
    @SerialName("sender_pseudo") val senderPseudo: String?,
    @SerialName("receiver_pseudo") val receiverPseudo: String?,
    val content: String,
)
