package com.galrano.launcher.feature.polariswidgets.framework

/**
 * Tap target for a widget: `Screen` names another launcher screen; `Web`
 * carries a web path.
 */
sealed interface WidgetDestination {
    /**
     * Being sealed, a `when` over these two cases needs no else branch.
     */
    data class Screen(val screen: WidgetScreen) : WidgetDestination
    data class Web(val path: String) : WidgetDestination
}
