package com.galrano.launcher.data.model

/**
 * État corporel CORPUS.
 * Steps du jour + objectif actif.
 */
data class CorpusStats(
    val stepsToday: Int,
    val stepGoal: Int,
)
