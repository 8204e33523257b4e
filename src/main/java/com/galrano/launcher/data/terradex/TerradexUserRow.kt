package com.galrano.launcher.data.terradex

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** User data row; only `species` is read from it. */
@Serializable
internal data class TerradexUserRow(
    val species: JsonObject? = null,
)
