/*
 * Serializable refresh modes pairing a label with a float factor; MANUAL's factor is zero.
 */
package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

@Serializable
enum class RefreshMode(val label: String, val factor: Float) {
    ECONOMY("Économe", 3.0f),
    NORMAL("Normale", 1.0f),
    MANUAL("Manuelle", 0.0f),
}
