/*
 * Builds the today cards from notifications and the next Constella event, highest priority first.
 */
package com.galrano.launcher.data.summary

import com.galrano.launcher.data.model.GalranoNotification
import com.galrano.launcher.data.model.TodayInsight
import com.galrano.launcher.design.GalranoTool

fun buildTodayInsights(
    constellaNextEvent: String?,
    notifications: List<GalranoNotification>,
): List<TodayInsight> = buildList {
    // Only the first announcement becomes a card.
    notifications.firstOrNull { it.isAnnouncement }?.let {
        add(TodayInsight("announcement", GalranoTool.AKASHA, "Annonce", it.message, 90))
    }
    // Announcements never count as unread; three unread give "3 non lues · " plus the first unread
    // message.
    val unread = notifications.filter { !it.isRead && !it.isAnnouncement }
    if (unread.isNotEmpty()) {
        val count = if (unread.size == 1) "1 non lue" else "${unread.size} non lues"
        add(TodayInsight("notifications", GalranoTool.AKASHA, "Notifications", "$count · ${unread.first().message}", 80))
    }
    constellaNextEvent?.let {
        add(TodayInsight("constella-event", GalranoTool.CONSTELLA, "Rendez-vous Constella", it, 70))
    }
}.sortedByDescending { it.priority }
