/*
 * Friendship state with another member, including a pending request in either direction.
 */
package com.galrano.launcher.data.model

enum class FriendRelation { Friend, RequestSent, RequestReceived, None }
