package com.galrano.launcher.data.cards

import com.galrano.launcher.data.GalranoCalendar
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Cycle des cartes — 52 cartes, une par semaine, sur une période de 364 jours.
 */
object CardCalendar {
    const val WEEKS = 52
    const val MONTHS = 13
    /**
     * 52 weeks of 7 days cover 364 days, one day short of a common year.
     */
    private const val DAYS_PER_YEAR = 52 * 7 // 364

    // Cartes 2–10, puis Valet, Dame, Roi, As
    private val RANKS = listOf("2", "3", "4", "5", "6", "7", "8", "9", "10",
        "Valet", "Dame", "Roi", "As")

    /**
     * Built once at first access, in week order: index 0 is week 1.
     */
    val all: List<WeekCard> = (1..WEEKS).map { card(it) }

    fun card(week: Int): WeekCard {
        val w = week.coerceIn(1, WEEKS)
        val idx = w - 1
        // Suits follow enum order, 13 weeks each: weeks 1–13 are CLUB, 40–52 SPADE.
        val suit = CardSuit.entries[idx / 13]
        return WeekCard(w, suit, RANKS[idx % 13])
    }

    /** Numéro de semaine (1–52) depuis un mois (1–13) et un jour du mois. */
    fun weekOf(month: Int, day: Int): Int = ((month - 1) * 4 + (day - 1) / 7 + 1).coerceIn(1, WEEKS)

    fun today(date: LocalDate = LocalDate.now()): CardCalendarToday {
        val p = GalranoCalendar.fromCivil(date)
        // Jour de l'année pour la progression (depuis le 1er avril)
        val year = if (date.monthValue < 4) date.year - 1 else date.year
        val start = LocalDate.of(year, 4, 1)
        val doy = ChronoUnit.DAYS.between(start, date).toInt().coerceAtLeast(0)
        // Days 364 onward (March 30, or March 31 after a leap February) fall outside the 52 weeks.
        val out = doy >= DAYS_PER_YEAR
        // Capped at 364 so yearProgress never exceeds 1.
        val dayOfYear = (doy + 1).coerceAtMost(DAYS_PER_YEAR)
        return CardCalendarToday(
            card = card(weekOf(p.month, p.day)),
            month = p.month,
            dayInMonth = p.day,
            dayOfYear = dayOfYear,
            yearProgress = dayOfYear / DAYS_PER_YEAR.toFloat(),
            outOfTime = out,
        )
    }

    /** Intervalle civil couvert par une semaine, dans le cycle de la date de référence. */
    fun civilRange(week: Int, reference: LocalDate = LocalDate.now()): Pair<LocalDate, LocalDate> {
        val year = if (reference.monthValue < 4) reference.year - 1 else reference.year
        // Week 1 starts on April 1, so week 52 begins on March 24 of the next civil year.
        val start = LocalDate.of(year, 4, 1).plusDays(((week.coerceIn(1, WEEKS) - 1) * 7).toLong())
        return start to start.plusDays(6)
    }
}
