package com.galrano.launcher.feature.polariswidgets.framework

/** The badge shown on Mission Control. */
enum class MissionBadge { AVAILABLE, ACTIVE, DONE, BUSY }
