package com.galrano.launcher.data.cards

data class WeekCard(
    val week: Int,
    val suit: CardSuit,
    val rank: String, // "2".."10", "Valet", "Dame", "Roi", "As"
) {
    val name get() = "$rank de ${suit.label}"
    val rankShort get() = when (rank) { "Valet" -> "V"; "Dame" -> "D"; "Roi" -> "R"; "As" -> "A"; else -> rank }
    val short get() = "$rankShort${suit.symbol}"

    /** Mois (1–13) couvert par cette semaine. */
    val month get() = (week - 1) / 4 + 1

    /** Jours couverts (chaque mois a 4 semaines). */
    val dayStart get() = ((week - 1) % 4) * 7 + 1
    val dayEnd get() = dayStart + 6
}
