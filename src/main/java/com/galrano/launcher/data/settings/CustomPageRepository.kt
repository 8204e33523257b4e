package com.galrano.launcher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Stores the Custom app-page configuration in its own DataStore. Currently that is just
 * [pageCount].
 */
class CustomPageRepository(private val context: Context) {

    /** Number of pages, always >= 1. */
    val pageCount: Flow<Int> =
        context.customPageDataStore.data.map { preferences ->
            (preferences[Keys.PAGE_COUNT] ?: 1).coerceAtLeast(1)
        }

    /**
     * Values below 1 are stored as 1, so a zero or negative count can never be persisted; the read
     * side clamps too, covering older stored values.
     */
    suspend fun savePageCount(count: Int) {
        context.customPageDataStore.edit { preferences ->
            preferences[Keys.PAGE_COUNT] = count.coerceAtLeast(1)
        }
    }

    /**
     * Renaming the key string orphans saved counts, which then read back as 1.
     */
    private object Keys {
        val PAGE_COUNT = intPreferencesKey("page_count")
    }
}
