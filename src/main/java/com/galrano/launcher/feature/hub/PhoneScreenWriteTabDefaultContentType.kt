package com.galrano.launcher.feature.hub

/** Default content type for the contact list items: always null. */
object PhoneScreenWriteTabDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever the argument.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
