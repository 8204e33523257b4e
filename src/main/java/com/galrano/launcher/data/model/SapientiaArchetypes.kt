/*
 * Maps archetype ids to French display labels.
 */
package com.galrano.launcher.data.model

object SapientiaArchetypes {
    private val labels: Map<String, String> = mapOf(
        "strategiste" to "Stratège",
        "architecte" to "Architecte",
        "explorateur" to "Explorateur",
        "inventeur" to "Inventeur",
        "analyste" to "Analyste",
        "synthetiseur" to "Synthétiseur",
        "mediateur" to "Médiateur",
        "concepteur" to "Concepteur",
        "visionnaire" to "Visionnaire",
        "artisan" to "Artisan",
        "organisateur" to "Organisateur",
        "chercheur" to "Chercheur",
        "narrateur" to "Narrateur",
        "improvisateur" to "Improvisateur"
    )

    /**
     * Returns null only for a null id. An unknown id falls back to itself, so "chef" gives "chef"
     * while "mediateur" gives "Médiateur".
     */
    fun labelFor(id: String?): String? = id?.let { labels[it] ?: it }
}
