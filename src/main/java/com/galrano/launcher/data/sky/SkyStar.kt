/*
 * Pairs a catalog star with its computed sky position.
 */
package com.galrano.launcher.data.sky

data class SkyStar(
    val star: CatalogStar,
    val position: SkyPosition,
)
