/*
 * Computes the Moon's ecliptic longitude, sidereal time, obliquity and the ascendant from a time
 * given as days since J2000.0. julianDay turns a civil UT date into a Julian day. ascendant
 * subtracts the J2000 epoch from that value, then combines local sidereal time (mean Greenwich
 * time plus east longitude plus a nutation term) with obliquity and latitude. Angles stay in
 * degrees and become radians only inside trigonometric calls. The object holds no state, so its
 * functions can be called in any order.
 */
package com.galrano.launcher.data.astro

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

/**
 * Éphémérides embarquées — Lune (Meeus simplifié) + temps sidéral + Ascendant.
 * Les fonctions prenant `days` attendent le nombre de jours écoulés depuis J2000.0.
 */
object AstraeEphemeris {
    private const val D2R = PI / 180.0
    private const val R2D = 180.0 / PI

    /**
     * Kotlin's % keeps the dividend's sign, so 360 is added before the second modulo. For example,
     * -30 becomes -30 + 360 = 330, then 330 % 360 = 330, and 725 becomes 5.
     */
    fun norm360(a: Double): Double = (a % 360.0 + 360.0) % 360.0

    /** Jour julien (UTC). */
    fun julianDay(year: Int, month: Int, day: Int, hourUt: Double): Double {
        var y = year
        var m = month
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (m <= 2) { y -= 1; m += 12 }
        val a = floor(y / 100.0)
        val b = 2 - a + floor(a / 4.0)
        // b is the Gregorian correction. For 2000-01-01 at 12h UT: y=1999, m=13, a=19, b=-13, and
        // 2452653 + 428 + 1 + 0.5 - 13 - 1524.5 = 2451545.0, the epoch that ascendant subtracts.
        return floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) +
            day + hourUt / 24.0 + b - 1524.5
    }

    /** Longitude écliptique de la Lune (degrés, 0–360). */
    fun moonLongitude(days: Double): Double {
        // t is in Julian centuries of 36525 days, and each fundamental argument below is a
        // polynomial in t reduced to 0–360 degrees.
        val t = days / 36525.0
        val lp = norm360(218.3164477 + 481267.88123421 * t - 0.0015786 * t * t)
        val d = norm360(297.8501921 + 445267.1114034 * t - 0.0018819 * t * t)
        val m = norm360(357.5291092 + 35999.0502909 * t)
        val mp = norm360(134.9633964 + 477198.8676313 * t + 0.008997 * t * t)
        val f = norm360(93.272095 + 483202.0175233 * t - 0.0036539 * t * t)
        val omega = norm360(125.0445479 - 1934.1362608 * t + 0.0020755 * t * t)

        // rd is the degree-to-radian factor; it is reused later for omega and lp, which are not
        // converted here.
        val rd = D2R; val rm = rd * m; val rmp = rd * mp
        val rd2 = rd * d; val rf = rd * f

        // The amplitudes are in millionths of a degree, so the total is divided by 1,000,000
        // before it is added to the mean longitude lp.
        var sum = 0.0
        sum += 6288774 * sin(rmp)
        sum += 1274027 * sin(2 * rd2 - rmp)
        sum += 658314 * sin(2 * rd2)
        sum += 213618 * sin(2 * rmp)
        sum += -185116 * sin(rm)
        sum += -114332 * sin(2 * rf)
        sum += 58793 * sin(2 * rd2 - 2 * rmp)
        sum += 57066 * sin(2 * rd2 - rm - rmp)
        sum += 53322 * sin(2 * rd2 + rmp)
        sum += 45758 * sin(2 * rd2 - rm)
        sum += -40923 * sin(rm - rmp)
        sum += -34720 * sin(rd2)
        sum += -30383 * sin(rm + rmp)
        sum += 15327 * sin(2 * rd2 - 2 * rf)
        sum += -12528 * sin(rmp + 2 * rf)
        sum += 10980 * sin(rmp - 2 * rf)
        sum += 10675 * sin(4 * rd2 - rmp)
        sum += 10034 * sin(3 * rmp)
        sum += 8548 * sin(4 * rd2 - 2 * rmp)
        sum += -7888 * sin(2 * rd2 + rm - rmp)
        sum += -6766 * sin(2 * rd2 + rm)
        sum += -5163 * sin(rd2 - rmp)
        sum += 4987 * sin(rd2 + rm)
        sum += 4036 * sin(2 * rd2 - rm + rmp)
        sum += 3994 * sin(2 * rd2 + 2 * rmp)
        sum += 3861 * sin(4 * rd2)
        sum += 3665 * sin(2 * rd2 - 3 * rmp)
        sum += -2689 * sin(rm - 2 * rmp)
        sum += 2390 * sin(2 * rd2 - rm - 2 * rmp)
        sum += -2348 * sin(rd2 + rmp)
        sum += 2236 * sin(2 * rd2 - 2 * rm)
        sum += -2120 * sin(rm + 2 * rmp)
        sum += 2048 * sin(2 * rd2 - 2 * rm - rmp)
        sum += -1773 * sin(2 * rd2 + rmp - 2 * rf)
        sum += -1595 * sin(2 * rd2 + 2 * rf)
        sum += 1215 * sin(4 * rd2 - rm - rmp)
        sum += -892 * sin(3 * rd2 - rmp)
        sum += -810 * sin(2 * rd2 + rm + rmp)
        sum += 759 * sin(4 * rd2 - rm - 2 * rmp)
        sum += -713 * sin(2 * rm - rmp)
        sum += 596 * sin(2 * rd2 - rm - 2 * rf)
        sum += 549 * sin(4 * rd2 + rmp)
        sum += 537 * sin(4 * rmp)
        sum += 520 * sin(4 * rd2 - rm)
        sum += -487 * sin(rd2 - 2 * rmp)
        sum += 351 * sin(rd2 + rm + rmp)
        sum += -340 * sin(3 * rd2 - 2 * rmp)
        sum += 330 * sin(4 * rd2 - 3 * rmp)
        sum += 327 * sin(2 * rd2 - rm + 2 * rmp)
        sum += -323 * sin(2 * rm + rmp)
        sum += 299 * sin(rd2 + rm - rmp)
        sum += 294 * sin(2 * rd2 + 3 * rmp)

        // The correction below is in arcseconds, hence the division by 3600. It totals at most
        // 18.96 arcseconds, so the final wrap only changes the result near 0 or 360 degrees.
        var lon = norm360(lp + sum / 1_000_000.0)
        // Nutation + aberration (approximation)
        lon += (-17.2 * sin(rd * omega) - 1.32 * sin(rd * 2 * lp) - 0.23 * sin(2 * rmp) +
            0.21 * sin(rd * 2 * omega)) / 3600.0
        return norm360(lon)
    }

    /** Temps sidéral moyen de Greenwich, degrés. */
    fun greenwichMeanSiderealTime(days: Double): Double {
        // days multiplies the daily sidereal rate directly, while t in centuries drives the small
        // quadratic and cubic corrections. At days = 0 the result is 280.46061837 degrees.
        val t = days / 36525.0
        return norm360(
            280.46061837 + 360.98564736629 * days +
                0.000387933 * t * t - t * t * t / 38710000.0
        )
    }

    /** Nutation en longitude (degrés). */
    fun nutationLongitude(days: Double): Double {
        val t = days / 36525.0
        val omega = norm360(125.04452 - 1934.136261 * t)
        val lSun = norm360(280.46646 + 36000.76983 * t)
        // lSun takes the place of lp in the second term. The sum is in arcseconds and is converted
        // to degrees.
        return (-17.2 * sin(D2R * omega) - 1.32 * sin(D2R * 2 * lSun)) / 3600.0
    }

    /** Temps sidéral local (degrés) à la longitude donnée (positive à l'est). */
    fun localSiderealTime(days: Double, lonDeg: Double): Double =
        norm360(greenwichMeanSiderealTime(days) + lonDeg + 15.0 * nutationLongitude(days))

    /** Obliquité de l'écliptique (degrés). */
    fun obliquity(days: Double): Double {
        // At t = 0 the value is 23.439291111 degrees, and the linear term lowers it by about 0.013
        // degrees per century.
        val t = days / 36525.0
        return 23.439291111 - 0.013004167 * t - 1.64e-7 * t * t + 5.04e-7 * t * t * t
    }

    /** Ascendant — degrés 0–360, à partir d'un jour julien. */
    fun ascendant(jd: Double, latDeg: Double, lonDeg: Double): Double {
        // 2451545.0 is what julianDay returns for 2000-01-01 at 12h UT, so days is the offset from
        // J2000.0 that the helpers expect.
        val days = jd - 2451545.0
        val lst = localSiderealTime(days, lonDeg)
        val eps = D2R * obliquity(days)
        val latR = D2R * latDeg
        val lstR = D2R * lst
        // Latitude enters through tan, which grows without bound as latitude approaches ±90
        // degrees.
        val den = sin(lstR) * cos(eps) + tan(latR) * sin(eps)
        // atan2 keeps the quadrant and returns -180..180 degrees, which norm360 maps to 0–360.
        return norm360(R2D * atan2(cos(lstR), -den))
    }
}
