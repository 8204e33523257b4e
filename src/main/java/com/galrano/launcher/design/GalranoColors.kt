package com.galrano.launcher.design

import androidx.compose.ui.graphics.Color

/**
 * Les couleurs du vide céleste. Source unique : NE JAMAIS écrire un hex ailleurs.
 */
object GalranoColors {
    // Fonds
    val Background = Color(0xFF050610)
    /**
     * Alpha 0xD1 makes Overlay about 82% opaque over Background's own hue.
     */
    val BackgroundAlt = Color(0xFF080B1D)
    val Surface = Color(0xFF0B1027)
    val Surface2 = Color(0xFF101936)
    val Surface3 = Color(0xFF1B1038)
    val Overlay = Color(0xD1050610)

    // Texte
    val Text = Color(0xFFF5F0E5)
    val TextDim = Color(0xFFA9A8BC)
    /**
     * TextFaint is TextDim at alpha 0xC2, about 76%, so both share one hue.
     */
    val TextFaint = Color(0xC2A9A8BC)

    // Bordures
    val Border = Color(0x33B98522)
    val BorderStrong = Color(0x66B98522)
    val BorderCool = Color(0x2972C9FF)

    // Or de l'Akasha — la palette vivante.
    // L'or ne reste pas une seule plaque : il a des PROFONDEURS (le repos sombre du
    // bronze, l'or mat du corps, l'or solaire des crêtes, l'ivoire doré de l'écume).
    // Cette variété est la matière première des gradients.
    val GoldBronze = Color(0xFF6F4B12)   // le creux de la vague
    val Gold = Color(0xFFB98522)         // or mat — le corps, le repos doré
    val GoldLight = Color(0xFFFFE797)    // or solaire
    val GoldIvory = Color(0xFFFFF7D6)    // ivoire doré — l'écume, le reflet haut
    /**
     * GoldDim and PurpleDark are aliases, so changing GoldBronze or Surface3 changes them too.
     */
    val GoldDim = GoldBronze             // alias
    val Purple = Color(0xFF5A20C8)
    val PurpleDark = Surface3            // le violet profond = la surface d'encre

    // Astres
    val Constella = Color(0xFF72C9FF)
    val Astrae = Color(0xFFB96BFF)
    /**
     * Akasha aliases Gold, so the Akasha aura and Neutral render the same colour.
     */
    val Akasha = Gold                    // l'Akasha est le chantier d'or
    val Corpus = Color(0xFF62E3AE)
    val Sapientia = Color(0xFF5DE4F2)

    // Sémantique (les statuts partagent la palette des astres)
    val Success = Corpus
    val Danger = Color(0xFFFF6B6B)
    val Warning = Color(0xFFFFC857)
    val Info = Constella
}
