package com.galrano.launcher.data.settings

import com.galrano.launcher.design.GalranoIconShape
import com.galrano.launcher.design.GalranoThemeId

/**
 * The user's personalization preferences. Every field has a default, so an
 * instance built with no arguments gives the default look.
 */
data class PersonalizationSettings(
    /** The active theme. */
    val themeId: GalranoThemeId = GalranoThemeId.MINIMAL_SPATIAL,
    /** Icon shape. */
    val iconShape: GalranoIconShape = GalranoIconShape.SQUIRCLE,
    /** Icon size in the grid, in dp. */
    val iconSizeDp: Int = 52,
    /** Energy-surface transparency, as a percentage. */
    val transparencyPercent: Int = 55,
    /** Halo intensity, as a percentage. */
    val haloIntensityPercent: Int = 40,
    /** Whether to show the Polaris clock. Off by default. */
    val polarisClock: Boolean = false,
)
