/*
 * Quest states: available, pending, approved or rejected.
 */
package com.galrano.launcher.data.model

enum class QuestStatus { AVAILABLE, PENDING, APPROVED, REJECTED }
