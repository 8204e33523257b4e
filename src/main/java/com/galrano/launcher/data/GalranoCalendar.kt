package com.galrano.launcher.data

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Conversion calendrier grégorien → calendrier solaire Galrano.
 *
 * Une année Galrano commence le 1ᵉʳ avril et compte 13 mois de 28 jours (364 jours).
 * Les jours restants avant le 1ᵉʳ avril suivant (1 ou 2 selon l'année bissextile)
 * sont rattachés au dernier jour du mois 13.
 */
object GalranoCalendar {

    /**
     * A month runs from 1 to 13 and a day from 1 to 28. The year is the civil year of the April
     * 1st that opens it.
     */
    data class CalendarDay(val year: Int, val month: Int, val day: Int)

    private const val MONTHS_PER_YEAR = 13
    private const val DAYS_PER_MONTH = 28
    private const val DAYS_PER_YEAR = 364 // jours réguliers (13 × 28)

    /** Début d'année : 1ᵉʳ avril. */
    private fun yearStart(year: Int): LocalDate = LocalDate.of(year, 4, 1)

    /**
     * Gregorian rule: 2000 is a leap year, 1900 is not.
     */
    private fun isLeap(year: Int): Boolean =
        (year % 4 == 0 && year % 100 != 0) || year % 400 == 0

    /** Longueur de l'année commençant le 1ᵉʳ avril de [year] : 365 jours, 366 si le
     *  février suivant compte un 29. */
    private fun yearLength(year: Int): Int = DAYS_PER_YEAR + if (isLeap(year + 1)) 2 else 1

    /** Convertit une date civile en jour Galrano (année = année du 1er avril qui
     *  ouvre l'année Galrano). */
    fun fromCivil(date: LocalDate): CalendarDay {
        // Dates from January to March belong to the Galrano year that opened on the previous
        // April 1st.
        val yearCandidate = if (date.monthValue >= 4) date.year else date.year - 1
        var year = yearCandidate
        var dayOfYear = ChronoUnit.DAYS.between(yearStart(year), date).toInt()
        if (dayOfYear < 0) { year -= 1; dayOfYear = ChronoUnit.DAYS.between(yearStart(year), date).toInt() }
        val yearLength = yearLength(year)
        if (dayOfYear >= yearLength) { dayOfYear -= yearLength; year += 1 }
        // Day index 0 (April 1st) gives month 1 day 1, and index 363 gives month 13 day 28.
        // Indices 364 and 365 (the extra day, or two in a leap year) also give month 13 day 28.
        return if (dayOfYear < DAYS_PER_YEAR) {
            CalendarDay(year, dayOfYear / DAYS_PER_MONTH + 1, dayOfYear % DAYS_PER_MONTH + 1)
        } else {
            // Jours au-delà du 364ᵉ : rattachés au dernier jour du mois 13.
            CalendarDay(year, 13, DAYS_PER_MONTH)
        }
    }

    /** Nom du signe du Zodiaque attribué au mois Galrano ; hors limites, le premier signe. */
    fun zodiacFor(month: Int): String = ZODIAC_BY_MONTH.getOrElse(month - 1) { ZODIAC_BY_MONTH[0] }

    /**
     * Signe du Zodiaque correspondant à la longitude écliptique [rawLongitudeDeg]
     * (degrés, non normalisée 0–360) : la longitude est décalée de [ARIES_EPOCH_SHIFT],
     * ramenée dans 0–360, puis placée dans l'un des 13 segments de [SIGN13].
     */
    fun zodiacForLongitude(rawLongitudeDeg: Double): String {
        // The double modulo keeps negative values in range. Raw 5° gives (5 − 11) % 360 = −6, then
        // +360 gives 354, which falls in the last segment (Poissons).
        val lon = ((rawLongitudeDeg - ARIES_EPOCH_SHIFT) % 360 + 360) % 360
        // Only 12 comparisons are made because each one reads SIGN13[i + 1]. Any longitude from
        // 332.3076° up to 360° falls through to index 12.
        for (i in 0 until 12) {
            if (lon >= SIGN13[i] && lon < SIGN13[i + 1]) return ZODIAC_BY_MONTH[i]
        }
        return ZODIAC_BY_MONTH[12]
    }

    /** Décalage en degrés entre le zéro de la longitude et le début du Bélier. */
    private const val ARIES_EPOCH_SHIFT = 11.0
    /** Début de chacun des 13 signes, en degrés (segments de 360/13°). */
    private val SIGN13 = doubleArrayOf(
        0.0, 27.6923, 55.3846, 83.0769, 110.7692, 138.4615, 166.1538,
        193.8461, 221.5384, 249.2307, 276.923, 304.6153, 332.3076
    )

    /** Index 0 = Bélier (mois 1) → index 12 = Poissons (mois 13). */
    private val ZODIAC_BY_MONTH = listOf(
        "Bélier", "Taureau", "Gémeaux", "Cancer", "Lion", "Vierge",
        "Balance", "Scorpion", "Serpentaire", "Sagittaire", "Capricorne", "Verseau", "Poissons"
    )
}
