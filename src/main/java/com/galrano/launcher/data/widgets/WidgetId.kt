/*
 * Serializable widget identifiers, each carrying a lowercase string key alongside its constant
 * name.
 */
package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

@Serializable
enum class WidgetId(val key: String) {
    PROGREDI("progredi"),
    COMPASS("compass"),
    TERRADEX("terradex"),
    SKY("sky"),
    CARDS("cards"),
    EARTH("earth"),
    ASTRAE("astrae"),
}
