package com.galrano.launcher.feature.polariswidgets.framework

/** The badge + label for a Mission Control card. */
data class MissionStatus(val badge: MissionBadge, val label: String)
