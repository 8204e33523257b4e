package com.galrano.launcher.data

import java.time.Instant
import kotlin.math.PI
import kotlin.math.sin

/**
 * Lunar sign — the zodiac position of the Moon at a given instant — derived with
 * a simplified lunar longitude series.
 */
object ConstellaLunarSign {

    /** French names of the 12 zodiac signs, indexed by lunar longitude / 30. */
    private val ZODIAC_SIGNS_12 = listOf(
        "Bélier", "Taureau", "Gémeaux", "Cancer",
        "Lion", "Vierge", "Balance", "Scorpion",
        "Sagittaire", "Capricorne", "Verseau", "Poissons"
    )

    /**
     * Ecliptic longitude of the Moon in degrees, in [0, 360), from the main
     * periodic terms of a simplified ephemeris.
     */
    fun eclipticLongitude(instant: Instant): Double {
        // Unix epoch days are converted to a Julian Day (1970-01-01 is JD 2440587.5).
        val jd = 2440587.5 + instant.toEpochMilli() / 86400000.0
        // Julian centuries since J2000.0 (JD 2451545.0).
        val t = (jd - 2451545.0) / 36525.0
        // Wraps any angle into [0, 360), including negatives: -30 becomes 330.
        fun norm(x: Double) = ((x % 360) + 360) % 360
        val lp = norm(218.3164477 + 481267.88123421 * t)
        val d  = norm(297.8501921 + 445267.1114034 * t) * PI / 180
        val m  = norm(357.5291092 + 35999.0502909 * t) * PI / 180
        val mp = norm(134.9633964 + 477198.8675055 * t) * PI / 180
        val f  = norm(93.2720950 + 483202.0175233 * t) * PI / 180
        // lp stays in degrees while the periodic terms use radians, so each sine coefficient is a
        // correction in degrees.
        val longitude = lp +
            6.289 * sin(mp) +
            1.274 * sin(2 * d - mp) +
            0.658 * sin(2 * d) -
            0.186 * sin(m) +
            0.059 * sin(2 * d - 2 * mp) +
            0.057 * sin(2 * d - m - mp) +
            0.053 * sin(2 * d + mp) +
            0.046 * sin(2 * d - m) +
            0.041 * sin(mp - m) -
            0.035 * sin(d) -
            0.031 * sin(m + mp) -
            0.015 * sin(2 * f - 2 * d) +
            0.011 * sin(mp - 4 * d)
        return norm(longitude)
    }

    /** The lunar sign the Moon currently traverses, as a French sign name. */
    fun signNow(instant: Instant): String {
        // Each sign covers 30°, so 95° gives index 3, "Cancer"; coerceIn guards the top edge.
        val index = (eclipticLongitude(instant) / 30.0).toInt().coerceIn(0, 11)
        return ZODIAC_SIGNS_12[index]
    }
}
