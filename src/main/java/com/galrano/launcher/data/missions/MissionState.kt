package com.galrano.launcher.data.missions

/** State of the mission in flight. */
data class MissionState(
    val kind: MissionKind? = null,
    val phase: MissionPhase = MissionPhase.IDLE,
    val startedAt: Long = 0L,
    val checkpoints: List<Checkpoint> = emptyList(),
    val progress: MissionProgress? = null,
    val message: String? = null,
    val points: Int = 0,
    val canRetry: Boolean = false,
) {
    /**
     * STARTING and SUBMITTING count as running, so a mission is running from launch until
     * submission ends; IDLE and other phases do not.
     */
    val isRunning get() = phase == MissionPhase.STARTING || phase == MissionPhase.ACTIVE || phase == MissionPhase.SUBMITTING

    /** True while the mission is active and its kind uses native tracking. */
    val isTracking get() = phase == MissionPhase.ACTIVE && kind?.nativeTracking == true
}
