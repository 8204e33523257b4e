package com.galrano.launcher.feature.polariswidgets.host

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galrano.launcher.data.widgets.WidgetInstance
import com.galrano.launcher.design.isCompactHeight
import com.galrano.launcher.feature.polariswidgets.framework.LocalWidgetActions
import com.galrano.launcher.feature.polariswidgets.framework.LocalWidgetEnvironment
import com.galrano.launcher.feature.polariswidgets.framework.WidgetRegistry

import kotlin.math.max
import kotlin.math.roundToInt

private val PORTRAIT_TOP = 350.dp
private val LANDSCAPE_TOP = 168.dp
private val LEFT_MARGIN = 16.dp

// Range les widgets dans l'ordre donné, par rangées de 4 colonnes au plus.
fun packRows(items: List<WidgetInstance>): List<List<WidgetInstance>> {
    val rows = mutableListOf<MutableList<WidgetInstance>>()
    var used = 0
    items.forEach { w ->
        val span = w.size.cols
        // The first widget always opens a row. A widget wider than 4 columns also gets a row of
        // its own, and the next widget starts a new row. With spans 2, 3 and 2, the rows are [2]
        // and [3], then [2].
        if (rows.isNotEmpty() && used + span <= 4) {
            rows.last() += w
            used += span
        } else {
            rows += mutableListOf(w)
            used = span
        }
    }
    return rows
}

// Placement standard auto-généré à partir de la grille (packing par rangées).
private fun defaultPositions(
    ordered: List<WidgetInstance>,
    cell: Dp,
    top: Float,
    d: Density,
): Map<String, Offset> {
    val map = LinkedHashMap<String, Offset>()
    var ypx = top
    for (row in packRows(ordered)) {
        var xpx = d.run { LEFT_MARGIN.toPx() }
        for (w in row) {
            map[w.instanceId] = Offset(xpx, ypx)
            // The x position advances by the widget width plus one gap, so with a 16dp margin the
            // second widget starts at 16dp + width + gap.
            xpx += d.run { WidgetGrid.width(w.size, cell).toPx() } + d.run { WidgetGrid.gap.toPx() }
        }
        // The row height is the tallest widget in it, so the next row clears every widget above.
        // The rows from packRows are never empty, so first() is safe to call.
        val rowH = row.fold(d.run { WidgetGrid.height(row.first().size, cell).toPx() }) { acc, w ->
            max(acc, d.run { WidgetGrid.height(w.size, cell).toPx() })
        }
        ypx += rowH + d.run { WidgetGrid.gap.toPx() }
    }
    return map
}

/** Couche des widgets libres d'une page, déplaçables par glisser. */
@Composable
fun PageWidgetsLayer(
    page: Int,
    editable: Boolean,
    containerWidthPx: Int,
    containerHeightPx: Int,
) {
    val env = LocalWidgetEnvironment.current
    val instances = env.controller.instances.collectAsStateWithLifecycle().value
    // A null list, meaning not loaded yet, shows no widgets, the same as an empty page.
    val ordered = instances?.filter { it.page == page }?.sortedBy { it.order } ?: emptyList()
    // Widget en cours d'édition dans la feuille d'édition.
    val editingId = rememberSaveable { mutableStateOf<String?>(null) }
    val density = LocalDensity.current
    // Cellule calculée sur la largeur du conteneur moins les marges latérales.
    val cell = WidgetGrid.cell(density.run { containerWidthPx.toDp() } - 32.dp)
    val top = density.run { if (isCompactHeight()) LANDSCAPE_TOP.toPx() else PORTRAIT_TOP.toPx() }
    val positions = defaultPositions(ordered, cell, top, density)

    ordered.forEach { w ->
        key(w.instanceId) {
            // Every widget in ordered has an entry in positions, because both come from the same
            // list.
            val pos = positions.getValue(w.instanceId)
            FreeWidget(w, pos, cell, editable, containerWidthPx, containerHeightPx) { editingId.value = w.instanceId }
        }
    }

    // If the widget being edited is removed or moves to another page, the sheet closes on its own.
    val editing = ordered.firstOrNull { it.instanceId == editingId.value }
    if (editing != null) {
        WidgetEditSheet(editing) { editingId.value = null }
    }
}

@Composable
private fun FreeWidget(
    w: WidgetInstance,
    defaultPos: Offset,
    cell: Dp,
    editable: Boolean,
    containerWidthPx: Int,
    containerHeightPx: Int,
    onEdit: () -> Unit,
) {
    val env = LocalWidgetEnvironment.current
    val density = LocalDensity.current
    val landscape = isCompactHeight()
    // Une instance porte deux positions (portrait x/y, paysage landX/landY).
    // En portrait, x à -1 signifie : position par défaut.
    val useDefault = w.x == -1f
    // In landscape, a null landX falls back to the default. In portrait, the -1 sentinel in x
    // controls both x and y.
    val saved = if (landscape) w.landX ?: defaultPos.x else if (!useDefault) w.x else defaultPos.x
    val savedY = if (landscape) w.landY ?: defaultPos.y else if (!useDefault) w.y else defaultPos.y
    // Réinitialisé quand la position enregistrée ou l'orientation change.
    val offset = remember(w.instanceId, landscape, saved, savedY) { mutableStateOf(Offset(saved, savedY)) }
    // Un widget ne peut pas s'échapper sous la barre d'état ni sous la barre de
    // navigation : on borne la hauteur. En paysage, le haut sûr est LANDSCAPE_TOP.
    val systemBars = WindowInsets.systemBars
    val safeTop = if (landscape) density.run { LANDSCAPE_TOP.toPx() } else systemBars.getTop(density).toFloat()
    val safeBottom = systemBars.getBottom(density)
    // The size stays zero until the first measure, so the first clamp treats the widget as a
    // point. It is reset when the widget size changes, so a stale size never narrows the bounds.
    val size = remember(w.instanceId, w.size) { mutableStateOf(IntSize.Zero) }
    val clamped = clamp(containerWidthPx, safeTop, containerHeightPx, safeBottom, size.value, offset.value)
    // Définition du widget, pour l'ouverture et le libellé d'accessibilité.
    val def = WidgetRegistry.get(w.widget)
    val actions = LocalWidgetActions.current
    // État à jour partout où il est lu : le bloc de geste ne relance que si
    // l'instance, l'orientation ou la position enregistrée change, jamais à chaque onEdit.
    val openWidget = rememberUpdatedState { actions.open(def.destination) }
    val editThis = rememberUpdatedState(onEdit)
    val mod = Modifier
        .offset { IntOffset(clamped.x.roundToInt(), clamped.y.roundToInt()) }
        .onSizeChanged { size.value = it }
        .semantics {
            // Actions d'accessibilité équivalentes au tap et à l'appui long.
            onClick(label = "Ouvrir ${def.title}") {
                openWidget.value()
                true
            }
            onLongClick(label = "Modifier le widget") {
                editThis.value()
                true
            }
        }
        // Tap : ouvre le widget. Appui long puis glisser : déplace le widget ;
        // appui long sans mouvement : ouvre l'édition.
        .pointerInput(w.instanceId, landscape, offset) {
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                val longPress = awaitLongPressOrCancellation(down.id)
                // A null result means the pointer was lifted or cancelled before the long-press
                // timeout. The widget opens only when the same pointer was released and no one
                // else consumed it, so a cancelled gesture opens nothing.
                if (longPress == null) {
                    // Lâché avant l'appui long : un tap ouvre le widget, à la
                    // libération seulement.
                    currentEvent.changes
                        .firstOrNull { it.id == down.id && !it.pressed && !it.isConsumed }
                        ?.let {
                            it.consume()
                            openWidget.value()
                        }
                    return@awaitEachGesture
                }
                var moved = false
                // The drag only starts after the long press fires, so a quick swipe never moves
                // the widget and stays with the pager. Each delta is added to the last clamped
                // offset, so the widget stops at the edges instead of gathering hidden overshoot.
                drag(longPress.id) { change ->
                    moved = true
                    val delta = change.positionChange()
                    change.consume() // le widget déplacé ne laisse pas le pager tourner la page
                    offset.value = clamp(containerWidthPx, safeTop, containerHeightPx, safeBottom, size.value, offset.value + delta)
                }
                // Geste terminé : consomme les derniers changements.
                currentEvent.changes.forEach { it.consume() }
                // Only the position for the current orientation is saved, so the portrait and
                // landscape layouts stay separate. A long press released without any drag step
                // opens the edit sheet instead.
                if (moved) env.controller.setPosition(w.instanceId, offset.value.x, offset.value.y, landscape)
                else editThis.value()
            }
        }
    NativeWidgetView(w, cell, editable, mod, true, null, false)
}

/** Garde le widget entier à l'écran. */
private fun clamp(containerWidthPx: Int, top: Float, containerHeightPx: Int, bottomInset: Int, size: IntSize, offset: Offset): Offset {
    // If the widget is wider than the container, maxX becomes 0 and the widget is pinned to the
    // left edge.
    val maxX = max(0f, (containerWidthPx - size.width).toFloat())
    // The bound never drops below the top, so a widget taller than the space left is pinned to the
    // top rather than given an empty range, which would make coerceIn throw.
    val maxY = max(top, (containerHeightPx - size.height - bottomInset).toFloat())
    return Offset(offset.x.coerceIn(0f, maxX), offset.y.coerceIn(top, maxY))
}
