/*
 * Combines three flags into two switches, one for ambient effects and one for transitions.
 */
package com.galrano.launcher.design

data class GalranoMotionState(
    val reducedMotion: Boolean,
    val powerSave: Boolean,
    val visible: Boolean
) {
    /**
     * Any single blocking condition turns this off.
     */
    val ambient: Boolean
        get() = visible && !reducedMotion && !powerSave
    val transitions: Boolean
        get() = !reducedMotion
}
