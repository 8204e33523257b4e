package com.galrano.launcher.data.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.galrano.launcher.data.model.DockShortcut
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists the dock configuration: a fixed set of slots, each holding one
 * [DockShortcut], keyed by slot index.
 */
class DockRepository(private val context: Context) {

    /** The dock's slots, in order; missing or unparsable slots fall back to the defaults. */
    val shortcuts: Flow<List<DockShortcut>> =
        context.dockDataStore.data.map { preferences ->
            List(slotCount) { index ->
                DockShortcut.parse(preferences[key(index)]) ?: DockShortcut.DEFAULTS[index]
            }
        }

    /**
     * Slot keys are positional, so reordering DEFAULTS changes which default fills an empty slot.
     */
    private fun key(index: Int): Preferences.Key<String> = stringPreferencesKey("slot_$index")

    /**
     * Declared after shortcuts but only read inside its lambda, which runs after construction.
     */
    private val slotCount: Int = DockShortcut.DEFAULTS.size

    /**
     * Out-of-range indices are ignored silently rather than throwing, so a stale index cannot
     * create a slot the reader never looks at.
     */
    suspend fun setShortcut(index: Int, shortcut: DockShortcut) {
        if (index !in 0 until slotCount) return
        context.dockDataStore.edit { preferences -> preferences[key(index)] = shortcut.storageKey }
    }

    /**
     * Removing the keys instead of writing defaults lets later changes to DockShortcut.DEFAULTS
     * reach every reset slot.
     */
    suspend fun resetToDefaults() {
        context.dockDataStore.edit { preferences ->
            for (index in 0 until slotCount) preferences.remove(key(index))
        }
    }
}
