package com.galrano.launcher.design

/** Intensité de la lumière divine d'une surface. */
enum class GalranoLight(val haloAlpha: Float) {
    /**
     * haloAlpha 0 makes lightHalo return the modifier unchanged, so Silent draws no halo.
     */
    Divine(0.42f),
    Celestial(0.20f),
    Silent(0f),
}
