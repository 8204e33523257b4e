/*
 * Maps one snake_case friendship row onto Kotlin properties through kotlinx.serialization.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without both ids; absent pseudo fields become null and an absent status becomes
 * empty.
 */
@Serializable
data class FriendshipRowDto(
    @SerialName("requester_id") val requesterId: String,
    @SerialName("addressee_id") val addresseeId: String,
    @SerialName("requester_pseudo") val requesterPseudo: String? = null,
    @SerialName("addressee_pseudo") val addresseePseudo: String? = null,
    val status: String = "",
)
