package com.galrano.launcher.data

import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/**
 * Heure solaire vraie + heure « Polaris » (comptée depuis le lever du Soleil).
 *
 * - Position du Soleil : formules approchées (équation du temps + déclinaison).
 * - Lever/coucher et midi solaire exprimés en heure civile du fuseau de l'instant donné.
 */
object SolarClock {

    /** Écart maximal, en degrés, entre la longitude fournie et celle du fuseau horaire. */
    private const val MAX_ZONE_LONGITUDE_GAP_DEG = 35.0

    /** Position de repli : Paris. */
    const val PARIS_LATITUDE = 48.85
    const val PARIS_LONGITUDE = 2.35

    /**
     * Renvoie [location] si sa longitude est à moins de [MAX_ZONE_LONGITUDE_GAP_DEG] degrés
     * de la longitude du fuseau de [now] ; sinon (ou sans position) les coordonnées de Paris.
     */
    fun plausibleCoordinates(location: Pair<Double, Double>?, now: ZonedDateTime): Pair<Double, Double> {
        if (location != null) {
            // The zone's nominal longitude is 15° per hour of UTC offset: +01:00 gives 15°, and
            // Paris at 2.35° is 12.65° away.
            val zoneLon = now.offset.totalSeconds / 3600.0 * 15.0
            if (abs(location.second - zoneLon) <= MAX_ZONE_LONGITUDE_GAP_DEG) return location
        }
        return Pair(PARIS_LATITUDE, PARIS_LONGITUDE)
    }

    /** Heure solaire, écart à l'heure civile, lever/midi/coucher et heure Polaris pour [now]
     *  à la position donnée. */
    fun solarInfo(now: ZonedDateTime, latitudeDeg: Double, longitudeDeg: Double): SolarInfo {
        // Julian date: 2 440 587.5 is the Julian date of the Unix epoch, and a day is 86 400 000
        // ms.
        val jdx = now.toInstant().toEpochMilli() / 86_400_000.0 + 2_440_587.5
        val eot = equationOfTime(jdx) // minutes
        val utcNow = now.withZoneSameInstant(ZoneOffset.UTC)
        val decimalUtc = utcNow.hour + utcNow.minute / 60.0 + utcNow.second / 3600.0
        // Avance de l'heure solaire vraie sur l'heure UTC, en heures.
        val solarShift = longitudeDeg / 15.0 + eot / 60.0
        // At longitude 15° with an equation of time of +6 min, the shift is 1.1 h, so 11:00 UTC
        // gives a solar time of 12:06.
        val solarTime = wrap24(decimalUtc + solarShift)
        val decimalLocal = now.hour + now.minute / 60.0 + now.second / 3600.0
        // Écart heure solaire − heure civile, ramené dans ±12 h.
        var deltaMinutes = (solarTime - decimalLocal) * 60.0
        // Near midnight the two clocks can sit on opposite sides of 0 h. Folding by 1440 min keeps
        // the smallest signed difference.
        if (deltaMinutes > 720.0) deltaMinutes -= 1440.0
        if (deltaMinutes < -720.0) deltaMinutes += 1440.0
        val decimalZone = now.offset.totalSeconds / 3600.0
        // Adding this offset to an hour in solar time turns it into civil time; for example, solar
        // noon becomes 12 + zoneOffset.
        val zoneOffset = decimalZone - solarShift // heure civile − heure solaire

        // Lever/coucher en heure solaire (symétriques autour de midi), puis en heure civile.
        val sunriseUtc: Double?
        val sunrise: Double?
        val sunset: Double?
        val hourAngleCos = -tan(Math.toRadians(latitudeDeg)) * tan(sunDeclination(jdx))
        // A cosine outside −1..1 means the Sun stays above or below the horizon all day, so there
        // is no sunrise or sunset.
        if (hourAngleCos in -1.0..1.0) {
            val hs = Math.toDegrees(acos(hourAngleCos)) / 15.0 // en heures
            // Despite its name, this value is in solar time (noon minus the half-day length), not
            // UTC. It is the same scale as solarTime.
            sunriseUtc = 12.0 - hs
            sunrise = wrap24(sunriseUtc + zoneOffset)
            sunset = wrap24(hs + 12.0 + zoneOffset)
        } else { sunriseUtc = null; sunrise = null; sunset = null } // pas de lever/coucher (jours polaires)
        // Heure Polaris : 1 au lever du Soleil ; sans lever, l'heure solaire elle-même.
        val polarisTime = if (sunriseUtc == null) solarTime else wrap24(solarTime - sunriseUtc) + 1.0
        return SolarInfo(solarTime, polarisTime, deltaMinutes, sunrise, wrap24(12.0 + zoneOffset), sunset)
    }

    /**
     * Heure Polaris approchée sur l'horloge civile : heures écoulées depuis l'heure entière
     * du lever [sunriseCivil] (01 = heure du lever), minutes civiles inchangées.
     */
    fun formatPolarisCivil(now: ZonedDateTime, sunriseCivil: Double?): String {
        var hour = now.hour
        if (sunriseCivil != null) {
            // With sunrise at 6.7 h (floor 6), civil hour 6 becomes 0 and then 01, while 3 becomes
            // 21 and then 22.
            hour = ((hour - floor(sunriseCivil).toInt()) % 24 + 24) % 24
        }
        hour += 1
        return hour.toString().padStart(2, '0') + ":" + now.minute.toString().padStart(2, '0')
    }

    fun formatPolaris(polarisTime: Double): String {
        var h = floor(polarisTime).toInt()
        // Rounding can reach 60 (59.7 min); it is then carried into the hour, so 5.9995 prints
        // 06:00.
        var m = ((polarisTime - h) * 60.0).roundToInt()
        if (m == 60) { m = 0; h += 1 }
        return h.toString().padStart(2, '0') + ":" + m.toString().padStart(2, '0')
    }

    /** Équation du temps, en minutes (formule approchée). */
    private fun equationOfTime(jdx: Double): Double {
        val n = jdx - 2_451_545.0
        val meanLon = wrap360(0.9856474 * n + 280.46)
        val meanAnomaly = Math.toRadians(wrap360(0.9856003 * n + 357.528))
        val eclipticLon = Math.toRadians(sin(meanAnomaly) * 1.915 + meanLon + sin(2.0 * meanAnomaly) * 0.02)
        val obliquity = Math.toRadians(23.439 - n * 4e-07)
        val rightAscension = wrap360(Math.toDegrees(atan2(cos(obliquity) * sin(eclipticLon), cos(eclipticLon))))
        var diff = meanLon - rightAscension
        if (diff > 180.0) diff -= 360.0
        if (diff < -180.0) diff += 360.0
        // The Earth turns 1° every 4 minutes, so the angle difference (folded into ±180°) converts
        // to minutes.
        return 4.0 * diff
    }

    /** Déclinaison solaire, en radians (formule approchée). */
    private fun sunDeclination(jdx: Double): Double {
        val n = jdx - 2_451_545.0
        val meanAnomaly = Math.toRadians(wrap360(0.9856003 * n + 357.528))
        val eclipticLon = Math.toRadians(
            wrap360(0.9856474 * n + 280.46) + sin(meanAnomaly) * 1.915 + sin(2.0 * meanAnomaly) * 0.02
        )
        return asin(sin(Math.toRadians(23.439 - n * 4e-07)) * sin(eclipticLon))
    }

    /** Formate des heures décimales (ramenées dans 0–24 h) en HH:MM. */
    fun formatHM(decimalHours: Double): String {
        val wrapped = wrap24(decimalHours)
        var h = floor(wrapped).toInt()
        // The minutes come from the unwrapped input. The +60 %60 step keeps negatives correct:
        // −0.25 h gives 45 min and a wrapped hour of 23, so the result is 23:45.
        var m = ((decimalHours % 1.0 * 60.0 + 60.0) % 60.0).roundToInt()
        // The carry wraps at 24, so 23.9999 gives 00:00.
        if (m == 60) { m = 0; h = (h + 1) % 24 }
        return h.toString().padStart(2, '0') + ":" + m.toString().padStart(2, '0')
    }

    /** Formate un écart en minutes : « +1 min », « +6 min », « −2h13 ». */
    fun formatDiff(minutes: Double): String {
        val sign = if (minutes >= 0) "+" else "−"
        // The sign is taken before rounding, and the magnitude is split into hours and minutes:
        // −133 gives "−2h13".
        val abs = abs(minutes.roundToInt())
        return if (abs < 60) "$sign$abs min" else "$sign${abs / 60}h${(abs % 60).toString().padStart(2, '0')}"
    }

    private fun wrap24(h: Double) = (h % 24.0 + 24.0) % 24.0
    private fun wrap360(d: Double) = (d % 360.0 + 360.0) % 360.0

    /**
     * All times are decimal hours in 0–24, except deltaMinutes, which is in minutes within ±720.
     * sunrise and sunset are null when there is no sunrise or sunset.
     */
    data class SolarInfo(
        val solarTime: Double, val polarisTime: Double, val deltaMinutes: Double,
        val sunrise: Double?, val solarNoon: Double, val sunset: Double?
    )
}
