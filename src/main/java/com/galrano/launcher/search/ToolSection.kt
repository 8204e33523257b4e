package com.galrano.launcher.search

/**
 * Sous-fonction directement accessible dans un outil Galrano.
 * `query` est ajouté au chemin de l'outil (ex: `?section=results`).
 */
data class ToolSection(
    val label: String,
    val query: String = "",
    val premium: Boolean = false,
)
