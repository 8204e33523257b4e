/*
 * Four suits in declaration order. CardCalendar.card picks one per block of 13 weeks by ordinal,
 * and argb is an opaque packed colour.
 */
package com.galrano.launcher.data.cards

enum class CardSuit(val symbol: String, val label: String, val season: String, val element: String, val argb: Long) {
    CLUB("♣\uFE0E", "Trèfle", "Printemps", "Eau", 0xFF3A9A50),
    DIAMOND("♦\uFE0E", "Carreau", "Été", "Feu", 0xFFCC4A30),
    HEART("♥\uFE0E", "Cœur", "Automne", "Air", 0xFFCC3060),
    SPADE("♠\uFE0E", "Pique", "Hiver", "Terre", 0xFF4A6ACC),
}
