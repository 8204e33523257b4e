@file:JvmName("MissionRulesKt")

package com.galrano.launcher.data.missions

/** Unités de durée des missions, en millisecondes. */
const val MINUTE = 60_000L
/**
 * Units for the duration fields of MissionKind.
 */
const val SECOND = 1_000L

const val TERRADEX_LEDGER_ACTION = "terradex_nouvelle_espece"
