/*
 * Holds an immutable pair: an archetype label that may be null, and an attempts count.
 */
package com.galrano.launcher.data.model

data class SapientiaProfile(
    val archetypeLabel: String?,
    val attemptsCount: Int,
)
