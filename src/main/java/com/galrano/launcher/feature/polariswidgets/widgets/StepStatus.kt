package com.galrano.launcher.feature.polariswidgets.widgets

// ─────────────────────────────────────────────────────────────────────────────────────────────────
// Widget : Progredi — podomètre (capteur ON/OFF).
// ─────────────────────────────────────────────────────────────────────────────────────────────────

enum class StepStatus { NO_SENSOR, OFF, NEEDS_PERMISSION, TRACKING }
