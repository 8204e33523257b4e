package com.galrano.launcher.feature.home

/**
 * Seven names, one per weekday entry; list order decides the mapping.
 */
private val ENERGY_NAMES = listOf("Mars", "Mercure", "Jupiter", "Vénus", "Saturne", "Soleil", "Lune")
