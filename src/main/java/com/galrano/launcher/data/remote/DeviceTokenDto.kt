/*
 * Pairs a user id with a token under snake_case JSON keys, both required.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenDto(
    @SerialName("user_id") val userId: String,
    @SerialName("fcm_token") val fcmToken: String,
)
