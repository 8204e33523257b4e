package com.galrano.launcher.search

import com.galrano.launcher.design.GalranoAura

/**
 * Sous-outils accessibles directement depuis la recherche universelle.
 */
data class ToolShortcut(
    val label: String,
    val path: String,
    val aura: GalranoAura,
    val sections: List<ToolSection>,
    val glyph: String,
    val premiumTool: Boolean = false,
)
