package com.galrano.launcher.design.orbit

import androidx.compose.ui.graphics.Color
import com.galrano.launcher.design.components.DockIconKind

/**
 * Defines a single actionable item within the Galrano orbital radial menu.
 *
 * Each item occupies an angular slot around the anchor point.
 */
data class OrbitMenuItem(
  val id: String,
  val label: String,
  val accent: Color,
  val icon: DockIconKind? = null,
  val onSelect: () -> Unit
)
