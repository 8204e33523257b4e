package com.galrano.launcher.data.widgets

import kotlinx.serialization.Serializable

/**
 * A placed widget on the home canvas.
 *
 * `page` is which home page it lives on ([HOME_PAGE] by default). `order` is its
 * sequence on that page. `x/y` are its position, and `landX/landY` are the
 * **landscape-orientation** counterparts (null ⇒ never explicitly positioned in
 * landscape).
 */
@Serializable
data class WidgetInstance(
    val instanceId: String,
    val widget: WidgetId,
    val size: WidgetSize,
    val page: Int = HOME_PAGE,
    val order: Int = 0,
    val x: Float = 0f,
    val y: Float = 0f,
    val landX: Float? = null,
    val landY: Float? = null,
    val settings: WidgetSettings = WidgetSettings(),
) {
    companion object {
        /**
         * HOME_PAGE is the default page for a new instance; it is negative, so it can never
         * collide with a zero-based page index.
         */
        const val HOME_PAGE = -1
        /**
         * UNPLACED is a Float sentinel for x or y that is equal to -1, separate from the null
         * landscape fields.
         */
        const val UNPLACED = -1f
    }
}
