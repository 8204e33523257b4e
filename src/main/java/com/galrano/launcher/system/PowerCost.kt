package com.galrano.launcher.system

/** What it costs to keep a widget's data live. */
enum class PowerCost(val label: String) {
    /** Costs nothing. */
    NONE("Aucune"),

    /** Periodic refresh at a low frequency. */
    LOW("Faible"),

    /** Only meaningful while on screen. */
    ON_SCREEN("Uniquement à l'écran"),
}
