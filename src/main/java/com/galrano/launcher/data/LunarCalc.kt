package com.galrano.launcher.data

import java.time.Instant

object LunarCalc {
    /** Synodic month in days. */
    const val SYNODIC_MONTH_DAYS = 29.530588853
    /** New-moon reference : 2000-01-06 18:14 UTC. */
    private val KNOWN_NEW_MOON: Instant = Instant.parse("2000-01-06T18:14:00Z")

    /** Age of the moon in days, in [0, SYNODIC_MONTH_DAYS). */
    fun age(instant: Instant): Double {
        // Second precision is enough here; instants before the reference give negative seconds.
        val seconds = instant.epochSecond - KNOWN_NEW_MOON.epochSecond
        val days = seconds / 86400.0
        val phases = SYNODIC_MONTH_DAYS
        // The double modulo keeps the age non-negative for instants before the reference new moon.
        val rem = (days % phases + phases) % phases
        return rem
    }

    /** 1-based day within the 28-day lunar cycle (Galrano calendar). */
    fun day28(instant: Instant): Int {
        val a = age(instant)
        // The synodic age is scaled onto 28 slots, so an age of 14.77 days gives day 15.
        return (a / SYNODIC_MONTH_DAYS * 28.0).toInt() + 1
    }

    /** Quarter of the 28-day cycle: 0 = d1-7, 1 = d8-14, 2 = d15-21, 3 = d22-28. */
    fun quadrant(instant: Instant): Int {
        val n = day28(instant)
        return when (n) {
            in 1..7 -> 0
            in 8..14 -> 1
            in 15..21 -> 2
            else -> 3
        }
    }

    /** Emoji glyph for the lunar age (one of the 8 phases). */
    fun emojiForAge(age: Double): String {
        val octile = SYNODIC_MONTH_DAYS / 8.0
        // Shifting by half an octile centers each phase on its nominal age, so ages near 0 or near
        // the full month both map to the new moon.
        val shifted = (age + octile / 2) % SYNODIC_MONTH_DAYS
        val index = (shifted / octile).toInt() % 8
        return when (index) {
            0 -> "🌑"
            1 -> "🌒"
            2 -> "🌓"
            3 -> "🌔"
            4 -> "🌕"
            5 -> "🌖"
            6 -> "🌗"
            else -> "🌘"
        }
    }
}
