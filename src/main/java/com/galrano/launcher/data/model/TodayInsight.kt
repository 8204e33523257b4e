package com.galrano.launcher.data.model

import com.galrano.launcher.design.GalranoTool

/**
 * Action contextuelle proposée sur l'écran d'accueil.
 * - [tool] : l'outil que la carte représente.
 * - [title] : phrase d'action.
 * - [subtitle] : détail.
 * - [priority] : rang de la carte.
 * - [id] : identifiant de l'action.
 */
data class TodayInsight(
    val id: String,
    val tool: GalranoTool,
    val title: String,
    val subtitle: String,
    val priority: Int,
)
