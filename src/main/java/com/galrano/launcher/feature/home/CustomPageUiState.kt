package com.galrano.launcher.feature.home

/** État de la page custom */
data class CustomPageUiState(
    val isLoaded: Boolean = false,
    val pageCount: Int = 1,
)
