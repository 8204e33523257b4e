package com.galrano.launcher.data.widgets

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray

/**
 * Native Android App Widgets placed on the launcher pages.
 *
 * Persists a JSON-encoded list of [WidgetInstance] in its own DataStore file
 * (`galrano_native_widgets`).
 */
private val Context.nativeWidgetsDataStore by preferencesDataStore(
    name = "galrano_native_widgets",
)

class WidgetStateRepository(private val context: Context) {

    // Unknown keys and invalid values are tolerated so data written with other WidgetInstance
    // fields still decodes.
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    private object Keys {
        val INSTANCES = stringPreferencesKey("instances_json")
    }

    val instances: Flow<List<WidgetInstance>> =
        context.nativeWidgetsDataStore.data.map { prefs -> entries(prefs).mapNotNull(::decode) }

    // Each stored entry decodes on its own, so one that no longer decodes (a widget id renamed or
    // removed in an update) hides only itself.
    private fun entries(prefs: Preferences): List<JsonElement> =
        prefs[Keys.INSTANCES]
            ?.let { runCatching { json.parseToJsonElement(it).jsonArray.toList() }.getOrNull() }
            ?: emptyList()

    private fun decode(entry: JsonElement): WidgetInstance? =
        runCatching { json.decodeFromJsonElement<WidgetInstance>(entry) }.getOrNull()

    // Decoding and re-encoding happen inside one DataStore edit, so concurrent add/update/remove
    // calls serialize and none overwrites another's change.
    private suspend fun mutate(transform: (List<WidgetInstance>) -> List<WidgetInstance>) {
        context.nativeWidgetsDataStore.edit { prefs ->
            // Entries that no longer decode are written back as they were stored, after the others.
            val entries = entries(prefs)
            val decoded = entries.map(::decode)
            val changed = transform(decoded.filterNotNull()).map { json.encodeToJsonElement(it) }
            val kept = entries.filterIndexed { i, _ -> decoded[i] == null }
            prefs[Keys.INSTANCES] = json.encodeToString(JsonArray(changed + kept))
        }
    }

    suspend fun add(
        widget: WidgetId,
        size: WidgetSize,
        page: Int,
        settings: WidgetSettings = WidgetSettings(),
    ) {
        mutate { current ->
            val nextOrder = (current.filter { it.page == page }
                .maxOfOrNull { it.order } ?: -1) + 1
            current + WidgetInstance(
                instanceId = UUID.randomUUID().toString(),
                widget = widget,
                size = size,
                page = page,
                order = nextOrder,
                x = -1f,
                y = -1f,
                settings = settings,
            )
        }
    }

    /** Read-modify-write of one instance; leaves the list unchanged if it was removed meanwhile. */
    suspend fun update(instanceId: String, change: (WidgetInstance) -> WidgetInstance) {
        mutate { current ->
            current.map { if (it.instanceId == instanceId) change(it) else it }
        }
    }

    suspend fun remove(instanceId: String) {
        mutate { it.filterNot { w -> w.instanceId == instanceId } }
    }

    /**
     * Store a drop position in the slot matching the current orientation:
     * the landscape slot in landscape, the x/y slot otherwise.
     */
    suspend fun setPosition(instanceId: String, x: Float, y: Float, landscape: Boolean) {
        update(instanceId) {
            if (landscape) it.copy(landX = x, landY = y) else it.copy(x = x, y = y)
        }
    }

    /** Move a widget within its page's order by [delta] positions, clamped to the page's range. */
    suspend fun move(instanceId: String, delta: Int) {
        mutate { current ->
            val inst = current.firstOrNull { it.instanceId == instanceId } ?: return@mutate current
            // Orders on a page may have gaps or start above zero; sorting by order and then
            // renumbering from 0 makes the page contiguous again after any move.
            val pageWidgets = current.filter { it.page == inst.page }.sortedBy { it.order }
            val idx = pageWidgets.indexOfFirst { it.instanceId == instanceId }
            // Clamping means an oversized delta lands at the first or last slot, e.g. idx 1 with
            // delta -5 on a 4-widget page gives target 0.
            val target = (idx + delta).coerceIn(0, pageWidgets.lastIndex)
            if (idx == target) return@mutate current
            // The widget is removed first and then inserted at target in the shortened list, so
            // target indexes the final position.
            val reordered = pageWidgets.toMutableList().apply { add(target, removeAt(idx)) }
            val newOrderById = reordered.withIndex().associate { (i, w) -> w.instanceId to i }
            current.map { w -> newOrderById[w.instanceId]?.let { w.copy(order = it) } ?: w }
        }
    }

    /**
     * Move the legacy Home dock widgets (page -1) onto [toPage]. They append
     * after the page's existing widgets, with their positions reset.
     */
    suspend fun migrateHomeWidgets(toPage: Int) {
        mutate { current ->
            if (current.none { it.page == -1 }) return@mutate current
            // Legacy orders are added to base, so homes with orders 0 and 1 moving onto a page
            // whose highest order is 3 become 4 and 5.
            val base = (current.filter { it.page == toPage }.maxOfOrNull { it.order } ?: -1) + 1
            current.map { w ->
                if (w.page == -1) {
                    w.copy(
                        page = toPage,
                        order = base + w.order,
                        x = -1f,
                        y = -1f,
                        landX = null,
                        landY = null,
                    )
                } else {
                    w
                }
            }
        }
    }

    /**
     * Re-page after a whole page is deleted: widgets on the deleted page are
     * dropped, pages after it shift down by 1.
     */
    suspend fun removePage(page: Int) {
        // Widgets on the deleted page are dropped before the shift, so none of them moves onto the
        // previous page.
        mutate { current ->
            current.filterNot { it.page == page }
                .map { if (it.page > page) it.copy(page = it.page - 1) else it }
        }
    }
}
