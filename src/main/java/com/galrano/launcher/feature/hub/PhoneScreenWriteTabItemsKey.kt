package com.galrano.launcher.feature.hub

/** Maps a list index to the key of the item at that index. */
class PhoneScreenWriteTabItemsKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws for an index outside the items list; the key comes from the item itself, not its
     * position.
     */
    override operator fun invoke(p1: Int): Any = key(items[p1])
}
