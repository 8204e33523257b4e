package com.galrano.launcher.data.missions

/** Échec d'une clôture de mission. */
class MissionException(message: String) : Exception(message)
