package com.galrano.launcher.design.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Keeps the star marked as pressed until the press is released or cancelled.
private suspend fun PressGestureScope.dockCenterStarPress(
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    // Set before waiting so the pressed look shows as soon as the touch lands.
    pressed.value = true
    // The result is ignored, so release and cancel both clear the flag below.
    tryAwaitRelease()
    pressed.value = false
}
