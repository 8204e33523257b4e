package com.galrano.launcher.data

import java.time.LocalDate

/**
 * Cellule du calendrier 4 semaines × 7 jours.
 */
data class CalendarCell(
    val dayInMonth: Int,
    val date: LocalDate,
    val weekNumber: Int,
    val moonEmoji: String,
    val polarity: DayPolarity,
    val isToday: Boolean
)
