/*
 * Serializable widget sizes, each with its grid span in columns and rows and its display texts.
 */
package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

@Serializable
enum class WidgetSize(val cols: Int, val rows: Int, val label: String, val title: String) {
    COMPACT(1, 1, "1×1", "Compact"),
    WIDE(2, 1, "2×1", "Horizontal"),
    SQUARE(2, 2, "2×2", "Carré"),
    LARGE(4, 2, "4×2", "Grand"),
}
