package com.galrano.launcher.feature.widgethost

/**
 * Order of IDs follows placement; duplicates are not filtered out.
 */
data class WidgetHostUiState(
    /** AppWidget IDs the launcher currently shows. */
    val placedWidgetIds: List<Int> = emptyList(),
)
