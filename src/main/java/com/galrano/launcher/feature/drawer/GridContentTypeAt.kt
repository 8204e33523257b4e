package com.galrano.launcher.feature.drawer

/** `{ index -> contentType(items[index]) }` for the grid list. */
class GridContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be below items.size; contentType receives the element, never the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
