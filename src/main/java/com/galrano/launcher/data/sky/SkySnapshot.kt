/*
 * Holds the sky computed for one instant and place, and turns it into the list of object names
 * worth showing.
 */
package com.galrano.launcher.data.sky

import java.time.Instant

data class SkySnapshot(
    val instant: Instant,
    val latitude: Double,
    val longitude: Double,
    val bodies: List<SkyBody>,
    val stars: List<SkyStar>,
    val moonIllumination: Double,
    val sunAltitude: Double,
) {
    /**
     * Names come out in list order, bodies before stars; a sun at exactly -6.0 still counts as not
     * dark, and a star needs magnitude at most the threshold, so 1.5 passes at the default 2.0.
     */
    fun visibleObjects(starMagnitude: Double = 2.0): List<String> {
        // Sun more than 6 degrees below the horizon: past civil twilight
        val dark = sunAltitude < -6.0
        return buildList {
            bodies.filter { it.position.aboveHorizon }.forEach {
                when (it.kind) {
                    SkyBodyKind.SUN, SkyBodyKind.MOON -> add(it.name)
                    // Before dark only Venus is listed among the planets
                    SkyBodyKind.PLANET -> if (dark || it.id == "venus") add(it.name)
                }
            }
            if (dark) {
                stars.filter { it.position.aboveHorizon && it.star.mag <= starMagnitude }
                    .forEach { add(it.star.name) }
            }
        }
    }
}
