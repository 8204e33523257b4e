package com.galrano.launcher.wallpaper

/**
 * A single star of the wallpaper field, expressed in normalized coordinates
 * (0f..1f) so it adapts to any screen size.
 */
internal data class WallpaperStar(
    /** 0f..1f along width */
    val xFraction: Float,
    /** 0f..1f along height */
    val yFraction: Float,
    /** Radius in dp. */
    val radiusDp: Float,
    /** Base alpha 0..1 (before the mood multiplier). */
    val alpha: Float,
)
