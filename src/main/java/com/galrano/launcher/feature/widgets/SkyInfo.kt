package com.galrano.launcher.feature.widgets

import android.content.Context
import com.galrano.launcher.data.LunarCalc
import com.galrano.launcher.data.SolarClock
import com.galrano.launcher.system.DeviceLocation
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Données de l'Astrolabe (soleil, lever/coucher, phase lunaire) et horaires
 * solaires formatés, calculés à partir de l'heure et de la position de l'appareil.
 */
class SkyInfo(
    val data: AstrolabeData,
    val sunrise: String,
    val sunset: String,
    val zenith: String,
    val polarisTime: String,
) {
    companion object {
        // Fuseau horaire de l'appareil, y compris un fuseau à décalage nul.
        private val zone: ZoneId
            get() = ZoneId.systemDefault()

        fun compute(context: Context): SkyInfo {
            val now = ZonedDateTime.now(zone)
            // The location may be null or implausible. plausibleCoordinates settles the
            // coordinates from it and the current time.
            val (lat, lon) = SolarClock.plausibleCoordinates(
                DeviceLocation(context).lastKnown(),
                now,
            )
            val info = SolarClock.solarInfo(now, lat, lon)
            val deltaHours = info.deltaMinutes / 60.0
            val nowHours = now.hour + now.minute / 60.0
            val sunrise = info.sunrise
            val sunset = info.sunset
            // This is false whenever sunrise or sunset is missing. The range check includes both
            // ends.
            val day = sunrise != null && sunset != null && nowHours in sunrise..sunset

            val data = AstrolabeData(
                sunAngle = angleOf(info.solarTime),
                sunriseAngle = sunrise?.let { angleOf(it + deltaHours) },
                sunsetAngle = sunset?.let { angleOf(it + deltaHours) },
                daylight = day,
                // Âge de la lune rapporté au mois synodique (en jours).
                moonFraction = (LunarCalc.age(now.toInstant()) / 29.53058770576).coerceIn(0.0, 1.0),
            )

            return SkyInfo(
                data = data,
                sunrise = sunrise?.let { SolarClock.formatHM(it) } ?: "\u2014",
                sunset = sunset?.let { SolarClock.formatHM(it) } ?: "\u2014",
                zenith = SolarClock.formatHM(info.solarNoon),
                polarisTime = SolarClock.formatPolarisCivil(now, sunrise),
            )
        }

        /** Angle d'horloge d'une heure décimale (0 ☀ midi, 180 ⛉ minuit). */
        private fun angleOf(hours: Double): Float =
            ((((hours - 12.0) / 24.0 * 360.0) % 360.0 + 360.0) % 360.0).toFloat()
    }
}
