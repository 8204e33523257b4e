package com.galrano.launcher.data.model

/**
 * État lunaire PRIMUM MOBILE.
 */
data class ConstellaSnapshot(
    val moonPhaseLabel: String,
    val illuminationPercent: Int,
    val moonNumber: Int,
    val dayOfCycle: Int,
    val nextEvent: String?,
    val currentMoonSign: String,
    val moonPhaseIndex: Int = 0,
)
