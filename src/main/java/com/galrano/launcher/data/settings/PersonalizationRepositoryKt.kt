/*
 * Provides the DataStore for personalization preferences.
 */
@file:JvmName("PersonalizationRepositoryKt")

package com.galrano.launcher.data.settings

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * It uses its own file, apart from the dock and page settings.
 */
internal val Context.personalizationDataStore by preferencesDataStore(name = "galrano_personalization")
