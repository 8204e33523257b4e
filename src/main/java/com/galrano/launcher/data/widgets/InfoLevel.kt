/*
 * Serializable levels of detail, each paired with a display label.
 */
package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

@Serializable
enum class InfoLevel(val label: String) {
    MINIMAL("Minimal"),
    STANDARD("Standard"),
    DETAILED("Détaillé"),
}
