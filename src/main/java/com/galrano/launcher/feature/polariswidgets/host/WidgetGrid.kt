package com.galrano.launcher.feature.polariswidgets.host

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galrano.launcher.data.widgets.WidgetSize

/**
 * The widget grid geometry.
 *
 * The cell is derived from the width actually available, split into four
 * columns. A [WidgetSize] of `cols × rows` cells is
 * `cols * cell + (cols - 1) * gap` wide.
 */
object WidgetGrid {
    /** The gap between cells. */
    val gap: Dp = 8.dp

    /**
     * Upper bound for cell; on wide screens cells stop growing past this instead of filling the
     * width.
     */
    private val maxCell: Dp = 104.dp

    /** Resolves the cell edge for [available] width, clamped to a sane range. */
    fun cell(available: Dp): Dp = ((available - gap * 3) / 4).coerceIn(48.dp, maxCell)

    /**
     * Spans cols cells plus the gaps between them; 2 cols at 80dp is 2*80 + 8 = 168dp.
     */
    fun width(size: WidgetSize, cell: Dp): Dp = cell * size.cols + gap * (size.cols - 1)

    fun height(size: WidgetSize, cell: Dp): Dp = cell * size.rows + gap * (size.rows - 1)
}
