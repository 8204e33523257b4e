/*
 * Holds the fields that MissionStore writes to storage and reads back.
 */
package com.galrano.launcher.data.missions

data class PersistedMission(
    val kind: MissionKind,
    val sessionId: String,
    val startedAt: Long,
    val checkpoints: List<Checkpoint>,
)
