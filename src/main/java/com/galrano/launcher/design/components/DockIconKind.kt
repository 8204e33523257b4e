package com.galrano.launcher.design.components

// ── dock icons ───────────────────────────────────────────────────────────────

/**
 * Which glyph a dock/Home icon draws. The framework (phone, messages, camera, settings) sits
 * beside the Galrano OS modules, all drawn by the [AstralLineIcon] set in the one round-cap
 * line language.
 */
enum class DockIconKind {
    // framework / OEM-equivalent

    /** Phone. */
    PHONE,
    /** Messages. */
    MESSAGES,
    /** Camera. */
    CAMERA,
    /** Settings. */
    SETTINGS,

    // Galrano OS companions
    CONSTELLA,
    /**
     * Each of these kinds must keep a branch in the exhaustive when in shapeFor.
     */
    ASTRAE,
    CORPUS,
    SAPIENTIA,
    AKASHA,
    /**
     * Adding a new kind without giving it a glyph stops the build at that when.
     */
    ATHANOR,

    // user-controlled: pins / grid

    /** The polaris star — starred items / pins. */
    STAR,
    /** The app drawer. */
    APP,
    /** The "add pin" affordance. */
    ADD,
}
