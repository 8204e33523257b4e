package com.galrano.launcher.data.sky

import kotlin.Pair

/**
 * A constellation from the catalog: `lines` are the lines between stars, each a
 * pair of star ids (resolved through [SkyCatalog.star]). `zodiacMonth` is null
 * when no month is set.
 */
data class CatalogConstellation(
    val id: String,
    val abbreviation: String,
    val name: String,
    val zodiacMonth: Int?,
    val lines: List<Pair<String, String>>,
)
