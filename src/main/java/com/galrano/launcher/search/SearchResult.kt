package com.galrano.launcher.search

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/** A single ranked global-search hit. */
data class SearchResult(
    val id: String,
    val type: SearchResultType,
    val title: String,
    val subtitle: String,
    val icon: ImageBitmap? = null,
    val accentColor: Color? = null,
    val score: Int,
    val action: () -> Unit,
    val entryId: String? = null,
    val category: String? = null,
    val toolKeys: List<String> = emptyList(),
)
