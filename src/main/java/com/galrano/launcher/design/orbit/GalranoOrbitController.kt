package com.galrano.launcher.design.orbit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Simple visibility/state holder for the orbital radial menu.
 *
 * The controller focuses on three concerns:
 *  - tracking whether the menu is visible
 *  - remembering the anchor center in screen coordinates
 *  - resolving the best selection arc based on the user's drag angle
 */
class GalranoOrbitController {
  var isVisible: Boolean by mutableStateOf(false)
    private set

  var anchorCenter: Offset by mutableStateOf(Offset.Zero)
    private set

  var dragOffset: Offset by mutableStateOf(Offset.Zero)
    private set

  var items: List<OrbitMenuItem> by mutableStateOf(emptyList())
    private set

  fun setAnchor(center: Offset) {
    anchorCenter = center
  }

  fun open(items: List<OrbitMenuItem>) {
    this.items = items
    dragOffset = Offset.Zero
    isVisible = true
  }

  fun updateDrag(offset: Offset) {
    dragOffset = offset
  }

  /**
   * Resolves the nearest orbital arc the user is exploring.
   * Returns null until the drag has crossed the selection threshold.
   */
  fun hoveredItem(): OrbitMenuItem? {
    if (items.isEmpty()) return null
    val distance = hypot(dragOffset.x, dragOffset.y)
    // Short drags below 90 px select nothing, so a tap or jitter releases without firing an item.
    if (distance < SELECTION_THRESHOLD_PX) return null

    // We define 0° as straight upward so the hand slides left/right to pick arcs.
    val handAngle = Math.toDegrees(atan2(dragOffset.x.toDouble(), -dragOffset.y.toDouble())).toFloat()

    var bestIndex: Int? = null
    var bestDelta = Float.MAX_VALUE

    items.indices.forEach { index ->
      val slotAngle = angleForIndex(index, items.size)
      // Signed difference folded into -180..180, so 170° and -170° count as 20° apart rather than
      // 340°.
      val delta = abs(angleDelta(handAngle, slotAngle))
      // Strict less-than keeps the lower index when two slots are equally close.
      if (bestIndex == null || delta < bestDelta) {
        bestIndex = index
        bestDelta = delta
      }
    }

    return bestIndex?.let(items::get)
  }

  fun release(): OrbitMenuItem? {
    // Selection is resolved before the drag is cleared, because clearing it first would always
    // yield null.
    val selection = hoveredItem()
    isVisible = false
    dragOffset = Offset.Zero
    return selection
  }

  fun cancel() {
    isVisible = false
    dragOffset = Offset.Zero
  }

  private fun angleDelta(a: Float, b: Float): Float {
    var diff = (a - b) % 360f
    if (diff > 180f) diff -= 360f
    if (diff < -180f) diff += 360f
    return diff
  }

  fun angleForIndex(index: Int, count: Int): Float {
    // A single item sits straight up, which also keeps the step below from dividing by zero.
    if (count <= 1) return 0f
    // Slots spread evenly across a 160° arc centered on straight up; with three items they sit at
    // -80°, 0° and 80°.
    val start = -ARC_DEGREES / 2f
    val step = ARC_DEGREES / (count - 1)
    return start + (step * index)
  }
}

/**
 * Each read without a provider gets a fresh controller, so open and release must go through one
 * provided instance.
 */
val LocalGalranoOrbitController = staticCompositionLocalOf { GalranoOrbitController() }

private const val SELECTION_THRESHOLD_PX = 90f

private const val ARC_DEGREES = 160f
