/*
 * Maps thirteen sign names to a fixed element and quality, and answers lookups by exact name with
 * "—" for any name not in the map.
 */
package com.galrano.launcher.data.model

/**
 * Élément + qualité des 13 signes (Ophiuchus inclus).
 */
object AstraeZodiac {

    private data class Attributes(val element: String, val quality: String)

    /**
     * Keys must match exactly, accents and capitals included; for example, "Serpentaire" and
     * "Sagittaire" both give Feu and Mutable.
     */
    private val attributes = mapOf(
        "Bélier" to Attributes("Feu", "Cardinal"),
        "Taureau" to Attributes("Terre", "Fixe"),
        "Gémeaux" to Attributes("Air", "Mutable"),
        "Cancer" to Attributes("Eau", "Cardinal"),
        "Lion" to Attributes("Feu", "Fixe"),
        "Vierge" to Attributes("Terre", "Mutable"),
        "Balance" to Attributes("Air", "Cardinal"),
        "Scorpion" to Attributes("Eau", "Fixe"),
        "Serpentaire" to Attributes("Feu", "Mutable"),
        "Capricorne" to Attributes("Terre", "Cardinal"),
        "Verseau" to Attributes("Air", "Fixe"),
        "Sagittaire" to Attributes("Feu", "Mutable"),
        "Poissons" to Attributes("Eau", "Mutable"),
    )

    /**
     * A name spelled differently, such as "belier", returns "—" rather than null.
     */
    fun elementFor(zodiac: String): String = attributes[zodiac]?.element ?: "—"
    fun qualityFor(zodiac: String): String = attributes[zodiac]?.quality ?: "—"
}
