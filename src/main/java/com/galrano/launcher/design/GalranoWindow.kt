package com.galrano.launcher.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Höhen-Regel: unter 480 dp Bildschirmhöhe gilt das Fenster als niedrig
 * ([isCompactHeight]).
 */
private const val COMPACT_HEIGHT_DP = 480

/**
 * Reads the configuration each composition, so rotating or resizing recomposes callers; exactly
 * 480 dp counts as not compact.
 */
@Composable
fun isCompactHeight(): Boolean = LocalConfiguration.current.screenHeightDp < COMPACT_HEIGHT_DP
