/*
 * Backs CustomPageRepository's page count with a DataStore.
 */
@file:JvmName("CustomPageRepositoryKt")

package com.galrano.launcher.data.settings

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Renaming the store abandons previously saved values.
 */
internal val Context.customPageDataStore by preferencesDataStore(name = "galrano_custom_page")
