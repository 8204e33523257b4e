package com.galrano.launcher.system

/** Step-counting state. */
data class StepState(
    /** User opt-in. */
    val enabled: Boolean = false,
    /** A built-in step counter exists on this device. */
    val hasSensor: Boolean = true,
    /** The activity-recognition permission is granted. */
    val hasPermission: Boolean = true,
    val steps: Int = 0,
    /** The sensor listener is registered right now. */
    val listening: Boolean = false,
) {
    /**
     * True only when opted in, a sensor exists and permission is granted; foreground state is not
     * included here.
     */
    val tracking: Boolean get() = enabled && hasSensor && hasPermission
}
