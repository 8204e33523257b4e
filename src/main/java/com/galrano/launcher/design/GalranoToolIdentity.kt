package com.galrano.launcher.design

import androidx.compose.ui.graphics.Color

/** Der identitäts-tragende Ton des Tools — der Kern seiner Aura. */
fun GalranoTool.accentColor(): Color = toAura().core

/**
 * Exhaustive when over the enum: adding a tool fails to compile until it gets an aura, which
 * accentColor also depends on.
 */
fun GalranoTool.toAura(): GalranoAura = when (this) {
    GalranoTool.CONSTELLA -> GalranoAura.Constella
    GalranoTool.ASTRAE -> GalranoAura.Astrae
    GalranoTool.CORPUS -> GalranoAura.Corpus
    GalranoTool.SAPIENTIA -> GalranoAura.Sapientia
    GalranoTool.AKASHA -> GalranoAura.Akasha
}
