package com.galrano.launcher.design

/**
 * Die fünf Tools des Systems.
 */
enum class GalranoTool { CONSTELLA, ASTRAE, CORPUS, SAPIENTIA, AKASHA }
