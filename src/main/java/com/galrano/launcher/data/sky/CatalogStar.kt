package com.galrano.launcher.data.sky

/**
 * One named star from the catalog, with its position ([ra], [dec]) and its
 * magnitude ([mag]).
 */
data class CatalogStar(
    val id: String,
    val name: String,
    val bayer: String,
    val constellation: String,
    val ra: Double,
    val dec: Double,
    val mag: Double,
)
