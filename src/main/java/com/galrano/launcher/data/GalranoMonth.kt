package com.galrano.launcher.data

/**
 * Un mois Galrano : son numéro, le nom du signe qui le porte et ses cases.
 */
data class GalranoMonth(
    val month: Int,
    val zodiac: String,
    val cells: List<CalendarCell>
) {
    /** Cases regroupées par semaines de 7 jours. */
    val weeks: List<List<CalendarCell>>
        get() = cells.chunked(7)
}
