package com.galrano.launcher.data.sky

/** What kind of Solar System body a [SkyBody] is. */
enum class SkyBodyKind { SUN, MOON, PLANET }
