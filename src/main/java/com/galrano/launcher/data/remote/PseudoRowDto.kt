/*
 * Decodes one row whose pseudo value becomes null when the key is absent.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PseudoRowDto(
    val pseudo: String? = null
)
