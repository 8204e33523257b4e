/*
 * Supplies the DataStore that holds DockRepository's slot shortcuts.
 */
@file:JvmName("DockRepositoryKt")

package com.galrano.launcher.data.settings

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Its own file keeps slot keys apart from other stores.
 */
internal val Context.dockDataStore by preferencesDataStore(name = "galrano_dock")
