/*
 * Defines the Terradex rarity tiers, each pairing a code with a display label and an opaque ARGB
 * color.
 */
package com.galrano.launcher.data.terradex

/** Palier de rareté Terradex — code, label, et couleur d'affichage (ARGB). */
enum class TerradexRarity(val code: String, val label: String, val argb: Long) {
    C("C", "Commune", 0xFF8A9A7A),
    R("R", "Rare", 0xFF6FB2C9),
    SR("SR", "Super Rare", 0xFFB98BD6),
    UR("UR", "Ultra Rare", 0xFFE8C76A),
    L("L", "Légendaire", 0xFFFFD98A);

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, "sr" or any unknown code returns null
         * rather than a default tier.
         */
        fun of(code: String?): TerradexRarity? = when (code) {
            "C" -> C
            "R" -> R
            "SR" -> SR
            "UR" -> UR
            "L" -> L
            else -> null
        }
    }
}
