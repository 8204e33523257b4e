package com.galrano.launcher.data.model

/**
 * Conversation privée avec un pair.
 */
data class Conversation(
    val peerId: String,
    val peerName: String,
)
