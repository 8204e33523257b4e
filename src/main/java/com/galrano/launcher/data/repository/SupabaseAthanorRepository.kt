package com.galrano.launcher.data.repository

/**
 * The private constant is file-scoped, so it does not clash with TABLE in the Astrae repository.
 */
private const val TABLE = "athanor_state"
