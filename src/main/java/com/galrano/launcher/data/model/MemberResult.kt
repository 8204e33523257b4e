/*
 * Member entry with an id, a name and the friendship relation to the user.
 */
package com.galrano.launcher.data.model

data class MemberResult(
    val id: String,
    val name: String,
    val relation: FriendRelation
)
