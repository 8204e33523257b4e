package com.galrano.launcher.data.sky

/**
 * Hauteur / azimut d'un astre vu depuis un lieu, à un instant donné.
 *
 *  - altitude : angle au-dessus de l'horizon (degrés), > 0 = visible.
 *  - azimut   : sens géographique (degrés), 0 = Nord, 90 = Est, 180 = Sud, 270 = Ouest.
 */
data class SkyPosition(
    val altitude: Double,
    val azimuth: Double,
) {
    /**
     * Geometric test on the stored altitude; with refraction applied, a body may count as risen
     * while slightly below the true horizon.
     */
    val aboveHorizon: Boolean get() = altitude >= 0.0
}
