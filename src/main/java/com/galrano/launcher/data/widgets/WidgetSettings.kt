/*
 * Serializable widget preferences; every field has a default, so fields missing from stored data
 * decode to these values.
 */
package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

@Serializable
data class WidgetSettings(
    val opacityPercent: Int = 88,
    val infoLevel: InfoLevel = InfoLevel.STANDARD,
    val animations: Boolean = true,
    val refresh: RefreshMode = RefreshMode.NORMAL,
)
