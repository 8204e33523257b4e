/*
 * Decodes one directory row; a missing pseudo field becomes null.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DirectoryRowDto(val id: String, val pseudo: String? = null)
