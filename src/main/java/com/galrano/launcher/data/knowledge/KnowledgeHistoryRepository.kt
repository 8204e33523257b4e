/*
 * Keeps two ordered lists of knowledge entry IDs, recently viewed and favorites, in a Preferences
 * DataStore, each stored as one JSON string. The flows and both edit methods decode that string
 * the same way, falling back to an empty list when the key is absent or the JSON fails to parse.
 * Each change runs inside a DataStore edit, so its read-modify-write happens as one transaction.
 */
package com.galrano.launcher.data.knowledge

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Persistence layer for the in-app Knowledge mode.
 * Stores recents + favorites as JSON-encoded list of entry IDs.
 */
private val Context.knowledgeDataStore: DataStore<Preferences> by preferencesDataStore(name = "galrano_knowledge")

class KnowledgeHistoryRepository(private val context: Context) {
    private object Keys {
        val RECENTS = stringPreferencesKey("recents_json")
        val FAVORITES = stringPreferencesKey("favorites_json")
    }
    private val json = Json { ignoreUnknownKeys = true }
    private val listSerializer = ListSerializer(String.serializer())

    val recents: Flow<List<String>> = context.knowledgeDataStore.data.map {
        // Unparseable stored JSON gives an empty list instead of failing the flow.
        it[Keys.RECENTS]?.let { raw -> runCatching { json.decodeFromString(listSerializer, raw) }.getOrDefault(emptyList()) }
            ?: emptyList()
    }

    val favorites: Flow<List<String>> = context.knowledgeDataStore.data.map {
        it[Keys.FAVORITES]?.let { raw -> runCatching { json.decodeFromString(listSerializer, raw) }.getOrDefault(emptyList()) }
            ?: emptyList()
    }

    suspend fun markViewed(entryId: String) {
        // Example: with 12 IDs stored, a new ID goes to the front and the oldest is dropped; an ID
        // already at index 5 moves to the front and the count stays 12.
        context.knowledgeDataStore.edit { prefs ->
            val current = prefs[Keys.RECENTS]?.let { raw ->
                runCatching { json.decodeFromString(listSerializer, raw) }.getOrDefault(emptyList())
            } ?: emptyList()
            // Most-recent front, dedupe, cap.
            val updated = (listOf(entryId) + current.filterNot { it == entryId }).take(MAX_RECENTS)
            prefs[Keys.RECENTS] = json.encodeToString(listSerializer, updated)
        }
    }

    suspend fun toggleFavorite(entryId: String) {
        context.knowledgeDataStore.edit { prefs ->
            val current = prefs[Keys.FAVORITES]?.let { raw ->
                runCatching { json.decodeFromString(listSerializer, raw) }.getOrDefault(emptyList())
            } ?: emptyList()
            // A new favorite goes to the front; an ID is only added when absent, so this method
            // never creates duplicates.
            val updated = if (current.contains(entryId)) current - entryId else (listOf(entryId) + current)
            prefs[Keys.FAVORITES] = json.encodeToString(listSerializer, updated)
        }
    }

    suspend fun clearRecents() {
        // Removing the key makes recents emit an empty list; favorites are left as they are.
        context.knowledgeDataStore.edit { prefs -> prefs.remove(Keys.RECENTS) }
    }

    private companion object {
        /**
         * Largest number of IDs markViewed keeps.
         */
        const val MAX_RECENTS = 12
    }
}
