package com.galrano.launcher.search.knowledge

/** Where an action goes. */
sealed interface ActionTarget {
    /** A concept entry, by id. */
    data class Concept(val entryId: String) : ActionTarget
    /** A named launcher screen. */
    data class Screen(val name: String) : ActionTarget
    /** A web reference, by path. */
    data class Web(val path: String) : ActionTarget
}
