/*
 * Private message; mine flags the current user's own messages, and createdAt is kept as a string.
 */
package com.galrano.launcher.data.model

data class PrivateMessage(
    val id: String,
    val mine: Boolean,
    val content: String,
    val createdAt: String
)
