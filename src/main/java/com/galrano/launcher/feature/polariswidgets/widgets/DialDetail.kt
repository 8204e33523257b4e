package com.galrano.launcher.feature.polariswidgets.widgets

/**
 * Niveaux de détail du cadran : le pas des graduations adapte la densité à la
 * place disponible.
 */
enum class DialDetail(val tickStep: Int) {
    /** Pas de graduation le plus large. */
    MINI(15),
    /** Pas de graduation intermédiaire. */
    STANDARD(10),
    /** Pas de graduation le plus fin. */
    FULL(5),
}
