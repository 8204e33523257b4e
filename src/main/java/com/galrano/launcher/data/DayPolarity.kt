package com.galrano.launcher.data

/** Polarité 3 états Yin/Yang/Équilibre. */
enum class DayPolarity { YANG, YIN, BALANCE }
