package com.galrano.launcher.wallpaper

/**
 * Visual parameters for the wallpaper at a given moment of the day.
 *
 * Colors are ARGB [Int]s (ready for `Paint.color` / `RadialGradient`).
 */
internal data class WallpaperMood(
    /** Top tint (RGBA) blended over [GalranoColors.background]. */
    val topTint: Int,
    /** Inner color of the top-right halo. */
    val haloTop: Int,
    /** Inner color of the bottom-left halo. */
    val haloBottom: Int,
    /** Alpha multiplier for the stars (0..1). */
    val starAlphaMultiplier: Float,
)
