package com.galrano.launcher.data.sky

/**
 * One Solar System body: the Sun, the Moon, or a planet, with its position.
 */
data class SkyBody(
    /** Stable id. */
    val id: String,
    val name: String,
    /** The body's glyph. */
    val glyph: String,
    val kind: SkyBodyKind,
    val position: SkyPosition,
)
