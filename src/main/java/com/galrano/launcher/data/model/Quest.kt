/*
 * Quest record with a preformatted points label, a tool scope string and a review status.
 */
package com.galrano.launcher.data.model

data class Quest(
    val id: String,
    val title: String,
    val pointsLabel: String,
    val toolScope: String,
    val status: QuestStatus
)
