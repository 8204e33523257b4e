package com.galrano.launcher.design.components

import androidx.compose.ui.graphics.Path

/**
 * Private to this file; fills default to empty, so a glyph may be strokes only.
 */
private class GlyphShape(
    val strokes: List<Path>,
    val fills: List<Path> = emptyList(),
)
