/*
 * Keeps launcher personalization choices in a Preferences DataStore and exposes them as one flow
 * of PersonalizationSettings. Reading maps each stored key to a field. Enums are stored by their
 * constant name and decoded through enumCatching. Each setter writes a single key in its own edit,
 * and the flow emits again with the updated values. Setters clamp numbers before storing, but
 * reads do not clamp them again.
 */
package com.galrano.launcher.data.settings

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.galrano.launcher.design.GalranoIconShape
import com.galrano.launcher.design.GalranoThemeId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PersonalizationRepository(private val context: Context) {
    // Missing or unknown stored values fall back to the defaults of PersonalizationSettings.
    val settings: Flow<PersonalizationSettings> = context.personalizationDataStore.data.map { prefs ->
        val defaults = PersonalizationSettings()
        // Enum names must match a constant exactly, including case, so a renamed constant decodes
        // to null here.
        PersonalizationSettings(
            themeId = prefs[Keys.THEME]?.let { enumCatching<GalranoThemeId>(it) } ?: defaults.themeId,
            iconShape = prefs[Keys.ICON_SHAPE]?.let { enumCatching<GalranoIconShape>(it) } ?: defaults.iconShape,
            iconSizeDp = prefs[Keys.ICON_SIZE] ?: defaults.iconSizeDp,
            transparencyPercent = prefs[Keys.TRANSPARENCY] ?: defaults.transparencyPercent,
            haloIntensityPercent = prefs[Keys.HALO_INTENSITY] ?: defaults.haloIntensityPercent,
            polarisClock = prefs[Keys.POLARIS_CLOCK] ?: defaults.polarisClock
        )
    }

    /**
     * Each edit is a suspending read-modify-write, so two setter calls make two separate writes.
     */
    suspend fun setPolarisClock(enabled: Boolean) { context.personalizationDataStore.edit { it[Keys.POLARIS_CLOCK] = enabled } }
    suspend fun setTheme(themeId: GalranoThemeId) { context.personalizationDataStore.edit { it[Keys.THEME] = themeId.name } }
    suspend fun setIconShape(shape: GalranoIconShape) { context.personalizationDataStore.edit { it[Keys.ICON_SHAPE] = shape.name } }
    /**
     * An 80 stores 72 and a 20 stores 36.
     */
    suspend fun setIconSize(sizeDp: Int) { context.personalizationDataStore.edit { it[Keys.ICON_SIZE] = sizeDp.coerceIn(36, 72) } }
    /**
     * A value of -5 stores 0 and 140 stores 100. Halo intensity below follows the same rule.
     */
    suspend fun setTransparency(percent: Int) { context.personalizationDataStore.edit { it[Keys.TRANSPARENCY] = percent.coerceIn(0, 100) } }
    suspend fun setHaloIntensity(percent: Int) { context.personalizationDataStore.edit { it[Keys.HALO_INTENSITY] = percent.coerceIn(0, 100) } }

    /**
     * These strings are the saved key names, so renaming one leaves old values unread and they
     * revert to defaults.
     */
    private object Keys {
        val THEME = stringPreferencesKey("theme_id")
        val ICON_SHAPE = stringPreferencesKey("icon_shape")
        val ICON_SIZE = intPreferencesKey("icon_size_dp")
        val TRANSPARENCY = intPreferencesKey("transparency_percent")
        val HALO_INTENSITY = intPreferencesKey("halo_intensity_percent")
        val POLARIS_CLOCK = booleanPreferencesKey("polaris_clock")
    }

    /**
     * runCatching turns the IllegalArgumentException that enumValueOf throws for an unknown name
     * into null.
     */
    private inline fun <reified T : Enum<T>> enumCatching(value: String): T? = runCatching { enumValueOf<T>(value) }.getOrNull()
}
