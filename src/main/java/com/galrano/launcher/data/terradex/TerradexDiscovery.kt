/*
 * Records one observed species with optional common name, thumbnail and rarity.
 */
package com.galrano.launcher.data.terradex

import java.time.Instant

data class TerradexDiscovery(
    val commonName: String?,
    val scientificName: String,
    val thumbDataUri: String?,
    val rarity: TerradexRarity?,
    val observedAt: Instant,
)
