package com.galrano.launcher.design

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween

/**
 * Le mouvement — un seul endroit pour changer le rythme de tout.
 * Chaque famille d'événement a sa durée canonique.
 */
object GalranoMotion {

    // ── Durées des transitions ───────────────────────────────────────────────
    fun <T> reveal(): AnimationSpec<T> = tween(durationMillis = 220)
    /**
     * Durations run 180 to 280 ms; changing one here retimes every animation that uses it.
     */
    fun <T> ascend(): AnimationSpec<T> = tween(durationMillis = 200)
    fun <T> orbit(): AnimationSpec<T> = tween(durationMillis = 180)
    fun <T> transmute(): AnimationSpec<T> = tween(durationMillis = 280)

    // ── Le rythme comme données (rotations et battements, en secondes) ───────
    /** Période de révolution des anneaux. */
    const val RING_PERIOD_SECONDS = 32f

    /** Un cycle du souffle. */
    const val BREATH_PERIOD_SECONDS = 6f
}
