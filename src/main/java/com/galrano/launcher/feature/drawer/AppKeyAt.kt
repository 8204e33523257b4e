package com.galrano.launcher.feature.drawer

/** `{ index -> key(items[index]) }` — the `key` lambda over the captured app list. */
class AppKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be below items.size; otherwise the list lookup throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
