package com.galrano.launcher.data.missions

/**
 * Les trois missions et leurs seuils minimaux.
 */
enum class MissionKind(
    /** Identifiant de la mission côté serveur. */
    val serverName: String,
    /** Application source du crédit. */
    val sourceApp: String,
    val ledgerAction: String,
    val title: String,
    /** Récompense telle qu'elle est annoncée. */
    val points: String,
    /** Durée minimale, ms. */
    val minDurationMs: Long,
    /** Déplacement total minimal, mètres. */
    val minDistanceMeters: Double,
    /** Nombre minimal de repères. */
    val minCheckpoints: Int,
    /** Vitesse moyenne plafond, km/h (null si non vérifiée). */
    val maxSpeedKmh: Double?,
    /** Durée plafond du suivi (ms). */
    val maxTrackingMs: Long,
    /** Vrai si la mission utilise le suivi natif. */
    val nativeTracking: Boolean,
) {
    /**
     * Target is 14 min 50 s, plus the 5 s margin, so 895 000 ms.
     */
    BOUSSOLE(
        serverName = "boussole",
        sourceApp = "constella",
        ledgerAction = "mission_boussole",
        title = "Mission Boussole",
        points = "20 pts",
        minDurationMs = 14 * MINUTE + 50 * SECOND,
        minDistanceMeters = 80.0,
        minCheckpoints = 10,
        maxSpeedKmh = null,
        maxTrackingMs = 60 * MINUTE,
        nativeTracking = true,
    ),

    /**
     * The only mission with a speed cap: 400 m in 10 min is about 2.4 km/h, well under 20.
     */
    MARCHE(
        serverName = "marche",
        sourceApp = "corpus",
        ledgerAction = "mission_marche",
        title = "Mission Marche",
        points = "7-23 pts",
        minDurationMs = 9 * MINUTE + 50 * SECOND,
        minDistanceMeters = 400.0,
        minCheckpoints = 8,
        maxSpeedKmh = 20.0,
        maxTrackingMs = 90 * MINUTE,
        nativeTracking = true,
    ),

    /**
     * No distance or checkpoint minimum, so the duration alone decides readiness.
     */
    CIEL(
        serverName = "ciel",
        sourceApp = "constella",
        ledgerAction = "observation_ciel",
        title = "Observation du ciel",
        points = "15 pts",
        minDurationMs = 2 * MINUTE + 50 * SECOND,
        minDistanceMeters = 0.0,
        minCheckpoints = 0,
        maxSpeedKmh = null,
        maxTrackingMs = 180 * MINUTE,
        nativeTracking = false,
    ),
    ;

    companion object {
        /**
         * Returns null for an unknown name instead of throwing; when names are equal, the first
         * entry in declaration order wins.
         */
        fun fromServerName(name: String): MissionKind? = entries.firstOrNull { it.serverName == name }
    }
}
