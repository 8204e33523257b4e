package com.galrano.launcher.feature.polariswidgets.framework

import androidx.compose.ui.graphics.Color

/**
 * Palette cosmique propre à la feature PolarisWidgets.
 */
internal object WidgetPalette {

    // --- Fonds ---
    val Void = Color(0xFF05030F)
    /**
     * Background shades go from darkest (Void) to lightest (Indigo).
     */
    val Night = Color(0xFF0B0824)
    val Indigo = Color(0xFF15113C)

    // --- Accents froids ---
    val Cyan = Color(0xFF7FDCEB)
    /**
     * Violet is the strong accent; VioletSoft is its lighter variant.
     */
    val Violet = Color(0xFF6B3FD4)
    val VioletSoft = Color(0xFF9A7CE8)

    // --- Accents dorés ---
    val GoldAncient = Color(0xFFC9A24B)
    /**
     * GoldLight is the lighter companion of GoldAncient.
     */
    val GoldLight = Color(0xFFE9CE8A)
    val Starlight = Color(0xFFF4F1FF)

    // --- Sémantique ---
    val Emerald = Color(0xFF1FBF8A)
    /**
     * EmeraldDeep is the darker variant of Emerald.
     */
    val EmeraldDeep = Color(0xFF0E7E5A)

    // --- Texte ---
    val TextFaint = Color(0xFF8A84A8)
    /**
     * TextMuted is lighter than TextFaint.
     */
    val TextMuted = Color(0xFFB9B2D6)
}
