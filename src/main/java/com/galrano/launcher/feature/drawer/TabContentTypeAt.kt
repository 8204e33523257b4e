package com.galrano.launcher.feature.drawer

/** `{ index -> contentType(items[index]) }` for the tab list. */
class TabContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same bounds rule as the key lookup; the result is whatever contentType returns for that
     * element.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
