/*
 * Result of CardCalendar.today: the week's card, the date's position in the cycle and its
 * progress.
 */
package com.galrano.launcher.data.cards

data class CardCalendarToday(
    val card: WeekCard,
    val month: Int,
    val dayInMonth: Int,
    val dayOfYear: Int,
    val yearProgress: Float,
    val outOfTime: Boolean,
)
