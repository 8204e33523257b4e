package com.galrano.launcher.feature.drawer

/** `{ _ -> null }` for the grid's `items` call. Stateless singleton. */
object GridKeyNull : (Any?) -> Void? {
    /**
     * Ignores its argument and always returns null for any input.
     */
    override fun invoke(p1: Any?): Void? = null
}
