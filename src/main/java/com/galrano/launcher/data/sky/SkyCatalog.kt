package com.galrano.launcher.data.sky

/**
 * The loaded catalog: every star and every constellation, with the stars indexed
 * by id.
 */
data class SkyCatalog(
    val stars: List<CatalogStar>,
    val constellations: List<CatalogConstellation>,
) {
    /**
     * Built once per instance from stars; with duplicate ids, associateBy keeps the last star.
     */
    private val byId = stars.associateBy { it.id }

    /** A catalog star by id, for resolving a constellation's line endpoints. */
    fun star(id: String): CatalogStar? = byId[id]
}
