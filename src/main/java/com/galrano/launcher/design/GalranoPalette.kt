/*
 * Holds two accent colors plus four effect strengths; three strengths default to 1 and background
 * tint to 0.12.
 */
package com.galrano.launcher.design

import androidx.compose.ui.graphics.Color

data class GalranoPalette(
    val accent: Color,
    val accentLight: Color,
    val starDensity: Float = 1f,
    val haloIntensity: Float = 1f,
    val borderStrength: Float = 1f,
    val backgroundTint: Float = 0.12f
)
