package com.galrano.launcher.design

/** Niveau d'emphase. */
enum class GalranoEmphasis { Low, Medium, High, Sacred }
