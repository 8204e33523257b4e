package com.galrano.launcher.data

import com.galrano.launcher.data.GalranoCalendar.CalendarDay
import com.galrano.launcher.data.cards.CardCalendar
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The calendar and lunar rules on known dates. Expected values are worked out by hand: the Galrano
 * year opens on April 1st with 13 months of 28 days (the 1 or 2 days left join month 13, day 28);
 * moon phases and sun times are the published ones (2026 eclipses, Paris almanac).
 */
class CalendarRulesTest {
    private val paris = ZoneId.of("Europe/Paris")

    @Test
    fun galranoCalendarMonthsAndExtraDays() {
        assertEquals(CalendarDay(2026, 1, 1), GalranoCalendar.fromCivil(LocalDate.of(2026, 4, 1)))
        assertEquals(CalendarDay(2026, 1, 28), GalranoCalendar.fromCivil(LocalDate.of(2026, 4, 28)))
        assertEquals(CalendarDay(2026, 2, 1), GalranoCalendar.fromCivil(LocalDate.of(2026, 4, 29)))
        // December 13th is day 256 from April 1st: month 10, day 5; January belongs to the previous year.
        assertEquals(CalendarDay(2026, 10, 5), GalranoCalendar.fromCivil(LocalDate.of(2026, 12, 13)))
        assertEquals(CalendarDay(2025, 11, 10), GalranoCalendar.fromCivil(LocalDate.of(2026, 1, 15)))
        // Day 364 (and day 365 before a leap February) stays on month 13, day 28.
        assertEquals(CalendarDay(2026, 13, 28), GalranoCalendar.fromCivil(LocalDate.of(2027, 3, 30)))
        assertEquals(CalendarDay(2026, 13, 28), GalranoCalendar.fromCivil(LocalDate.of(2027, 3, 31)))
        assertEquals(CalendarDay(2027, 13, 28), GalranoCalendar.fromCivil(LocalDate.of(2028, 3, 31)))
        assertEquals(CalendarDay(2028, 1, 1), GalranoCalendar.fromCivil(LocalDate.of(2028, 4, 1)))
        assertEquals("Sagittaire", GalranoCalendar.zodiacFor(10))
        assertEquals("Bélier", GalranoCalendar.zodiacFor(14))
        // Thirteen signs of 360/13°, the first starting 11° from the longitude's zero.
        assertEquals("Bélier", GalranoCalendar.zodiacForLongitude(11.0))
        assertEquals("Poissons", GalranoCalendar.zodiacForLongitude(10.0))
        assertEquals("Taureau", GalranoCalendar.zodiacForLongitude(11.0 + 360.0 / 13 + 0.01))
    }

    @Test
    fun monthGridStartsOnTheFirstDayOfTheGalranoMonth() {
        val month = MonthCalendar.forDate(LocalDate.of(2026, 12, 13), ZoneOffset.UTC)
        assertEquals(10, month.month)
        assertEquals("Sagittaire", month.zodiac)
        assertEquals(28, month.cells.size)
        assertEquals(LocalDate.of(2026, 12, 9), month.cells.first().date)
        assertEquals(listOf(5), month.cells.filter { it.isToday }.map { it.dayInMonth })
        assertEquals(listOf(37, 38, 39, 40), month.weeks.map { it.first().weekNumber })
        // New moon on December 9th 2026, full moon on the 24th.
        assertEquals("🌑", month.cells[0].moonEmoji)
        assertEquals("🌕", month.cells[15].moonEmoji)
        // Yang weekday column and waxing moon: yang; neither: yin.
        assertEquals(DayPolarity.YANG, month.cells[0].polarity)
        assertEquals(DayPolarity.YIN, month.cells[15].polarity)
    }

    @Test
    fun lunarAgeFollowsTheKnownPhases() {
        // Annular solar eclipse (new moon) of 2026-02-17, total lunar eclipse (full moon) of 2026-03-03.
        val newMoon = Instant.parse("2026-02-17T12:01:00Z")
        val fullMoon = Instant.parse("2026-03-03T11:38:00Z")
        val newAge = LunarCalc.age(newMoon)
        assertTrue(newAge < 1.0 || newAge > LunarCalc.SYNODIC_MONTH_DAYS - 1.0)
        assertEquals(LunarCalc.SYNODIC_MONTH_DAYS / 2, LunarCalc.age(fullMoon), 1.0)
        assertEquals("🌑", LunarCalc.emojiForAge(newAge))
        assertEquals("🌕", LunarCalc.emojiForAge(LunarCalc.age(fullMoon)))
        assertEquals(0, LunarCalc.quadrant(newMoon.plusSeconds(86_400)))
        assertEquals(2, LunarCalc.quadrant(fullMoon.plusSeconds(86_400)))
        // Before the reference new moon of 2000 the age stays in range.
        assertTrue(LunarCalc.age(Instant.parse("1991-06-21T12:30:00Z")) in 0.0..LunarCalc.SYNODIC_MONTH_DAYS)
    }

    @Test
    fun solarClockMatchesTheParisAlmanac() {
        // Paris, 21 June 2026 (CEST): sunrise 05:47, solar noon 13:52, sunset 21:58 in the almanac
        // (which counts refraction: a few minutes of margin).
        val june = SolarClock.solarInfo(LocalDateTime.of(2026, 6, 21, 12, 0).atZone(paris), 48.8566, 2.3522)
        assertEquals(13 + 52 / 60.0, june.solarNoon, 3 / 60.0)
        assertEquals(5 + 47 / 60.0, june.sunrise!!, 10 / 60.0)
        assertEquals(21 + 58 / 60.0, june.sunset!!, 10 / 60.0)
        // Solar time runs 1 h 52 min behind the civil clock.
        assertEquals(-112.3, june.deltaMinutes, 1.5)
        // Polaris hour 1 at sunrise.
        val atSunrise = LocalDateTime.of(2026, 6, 21, 0, 0).atZone(paris).plusSeconds((june.sunrise!! * 3600).toLong())
        assertEquals(1.0, SolarClock.solarInfo(atSunrise, 48.8566, 2.3522).polarisTime, 0.02)
        // Paris, 21 December 2026 (CET): sunrise 08:41, sunset 16:56.
        val december = SolarClock.solarInfo(LocalDateTime.of(2026, 12, 21, 12, 0).atZone(paris), 48.8566, 2.3522)
        assertEquals(8 + 41 / 60.0, december.sunrise!!, 10 / 60.0)
        assertEquals(16 + 56 / 60.0, december.sunset!!, 10 / 60.0)
        // Polar night in Tromsø: no sunrise, Polaris hour is the solar time.
        val tromso = SolarClock.solarInfo(LocalDateTime.of(2026, 12, 21, 12, 0).atZone(ZoneId.of("Europe/Oslo")), 69.65, 18.96)
        assertNull(tromso.sunrise)
        assertEquals(tromso.solarTime, tromso.polarisTime, 0.0)
        // A fix far from the clock's zone falls back to Paris.
        val now = LocalDateTime.of(2026, 6, 21, 12, 0).atZone(paris)
        assertEquals(45.76 to 4.84, SolarClock.plausibleCoordinates(45.76 to 4.84, now))
        assertEquals(SolarClock.PARIS_LATITUDE to SolarClock.PARIS_LONGITUDE, SolarClock.plausibleCoordinates(40.7 to -74.0, now))
        assertEquals("23:45", SolarClock.formatHM(-0.25))
        assertEquals("−2h13", SolarClock.formatDiff(-133.0))
    }

    @Test
    fun cardCalendarWeeksFromAprilFirst() {
        // December 13th 2026 is day 256 of the cycle: week 37, the Queen (11th rank) of the third suit.
        val december = CardCalendar.today(LocalDate.of(2026, 12, 13))
        assertEquals(37, december.card.week)
        assertEquals("Dame de Cœur", december.card.name)
        assertEquals(257, december.dayOfYear)
        assertEquals(257 / 364f, december.yearProgress, 1e-6f)
        assertFalse(december.outOfTime)
        assertEquals("2 de Trèfle", CardCalendar.today(LocalDate.of(2026, 4, 1)).card.name)
        // March 31st is past the 52 weeks: out of time, on the last card, progress capped at 1.
        val outOfTime = CardCalendar.today(LocalDate.of(2027, 3, 31))
        assertTrue(outOfTime.outOfTime)
        assertEquals("As de Pique", outOfTime.card.name)
        assertEquals(1f, outOfTime.yearProgress, 0f)
        assertEquals(LocalDate.of(2026, 12, 9) to LocalDate.of(2026, 12, 15), CardCalendar.civilRange(37, LocalDate.of(2026, 12, 13)))
        assertEquals(LocalDate.of(2027, 3, 24), CardCalendar.civilRange(52, LocalDate.of(2027, 1, 10)).first)
    }
}
