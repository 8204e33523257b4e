/*
 * Notification tied to a tool, with its age in minutes; the read and announcement flags default to
 * false.
 */
package com.galrano.launcher.data.model

import com.galrano.launcher.design.GalranoTool

data class GalranoNotification(
    val id: String,
    val tool: GalranoTool,
    val message: String,
    val minutesAgo: Int,
    val isRead: Boolean = false,
    val isAnnouncement: Boolean = false
)
