/*
 * Wraps one decoded action string, which stays empty when the field is absent.
 */
package com.galrano.launcher.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LedgerActionRowDto(val action: String = "")
