package com.galrano.launcher.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Данные рождения из строки профиля. */
@Serializable
data class ProfileBirthDateRowDto(
    @SerialName("birth_date") val birthDate: String? = null,
    @SerialName("birth_time") val birthTime: String? = null,
    @SerialName("birth_time_known") val birthTimeKnown: Boolean = false,
    @SerialName("birth_lat") val birthLat: Double? = null,
    @SerialName("birth_lon") val birthLon: Double? = null,
    @SerialName("birth_tz") val birthTz: String? = null,
    @SerialName("birth_city") val birthCity: String? = null,
    @SerialName("birth_country") val birthCountry: String? = null,
)
