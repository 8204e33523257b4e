package com.galrano.launcher.feature.hub

/** Maps a list index to the content type of the item at that index. */
class PhoneScreenWriteTabItemsContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws for an index outside the items list; the content type comes from the item itself, not
     * its position.
     */
    override operator fun invoke(p1: Int): Any = contentType(items[p1])
}
