/*
 * Wraps one row's JSON object; an absent data key decodes as null.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class CorpusBodyDataRowDto(
    val data: JsonObject? = null,
)
