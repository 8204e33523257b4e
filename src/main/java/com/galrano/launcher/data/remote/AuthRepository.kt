package com.galrano.launcher.data.remote

/** Pas de niveau par défaut : 200 points par niveau. */
private const val LEVEL_STEP_DEFAULT = 200.0

/** Durée d'essai par défaut, en jours. */
private const val TRIAL_DAYS_DEFAULT = 7

/** Durée d'essai par plan, en jours. */
private val TRIAL_DAYS_BY_PLAN: Map<String, Int> =
    mapOf(
        "premium" to 7,
        "galactik" to 30,
        "polaris" to 30,
    )
