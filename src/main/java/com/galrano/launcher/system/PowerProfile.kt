package com.galrano.launcher.system

/**
 * The device power state, as opposed to the user's on/off choice.
 */
data class PowerProfile(
    /** Battery Saver is on. */
    val powerSave: Boolean = false,
    /** Battery level is low. */
    val batteryLow: Boolean = false,
    /** The device is interactive. */
    val interactive: Boolean = true,
    /** The user asked for reduced motion. */
    val reduceMotion: Boolean = false,
) {
    /** Presentation animations are allowed. */
    val animationsAllowed: Boolean get() = interactive && !powerSave && !batteryLow && !reduceMotion

    /** Periodic refresh should back off (lengthen its interval). */
    val slowRefresh: Boolean get() = powerSave || batteryLow
}
