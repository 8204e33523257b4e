package com.galrano.launcher.design.components

/** Where an app-drawer icon comes from. */
enum class AppIconKind {
    /** A standard Android system / settings capability. */
    System,

    /** A third-party app the launcher didn't author. */
    External,

    /** A Galrano OS companion. */
    Galrano,
}
