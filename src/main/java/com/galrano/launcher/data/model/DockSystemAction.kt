/*
 * Dock system actions, each pairing its stored id with a French display label.
 */
package com.galrano.launcher.data.model

enum class DockSystemAction(val storageId: String, val label: String) {
    PHONE("phone", "Téléphone"),
    MESSAGES("messages", "Communications"),
    CAMERA("camera", "Appareil photo"),
    SETTINGS("settings", "Réglages")
}
