package com.galrano.launcher.feature.drawer

/** `{ index -> key(items[index]) }` for the tab list. */
class TabKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; callers pass indices below
     * items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
