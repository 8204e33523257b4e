package com.galrano.launcher.feature.polariswidgets.framework

/** What a widget is allowed to do beyond reading [WidgetRenderState]. */
class WidgetActions(
    val openWeb: (String) -> Unit,
    val openScreen: (WidgetScreen) -> Unit,
) {
    /**
     * Exhaustive over the sealed destinations, so adding a new kind fails to compile until it is
     * routed here.
     */
    fun open(destination: WidgetDestination) = when (destination) {
        is WidgetDestination.Web -> openWeb(destination.path)
        is WidgetDestination.Screen -> openScreen(destination.screen)
    }
}
