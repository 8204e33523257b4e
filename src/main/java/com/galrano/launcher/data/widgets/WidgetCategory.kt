/*
 * Widget categories with uppercase labels; no @Serializable annotation, unlike the other enums
 * here.
 */
package com.galrano.launcher.data.widgets

enum class WidgetCategory(val label: String) {
    BODY("CORPS"),
    EARTH("TERRE"),
    SKY("CIEL"),
    CYCLES("CYCLES"),
    GUIDANCE("GUIDANCE"),
}
