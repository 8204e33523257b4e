/*
 * Shows the launcher's full-screen app library: a header that closes it on tap or vertical drag, a
 * search bar, tab chips with an « Organiser » chip, an optional « Maintenant » strip, and a grid
 * of app tiles and group folders, all read from AppDrawerViewModel.uiState. State that only the
 * screen needs lives in remembered variables in AppDrawerScreen: the selection mode and its
 * packages, the app whose actions dialog is open, the open group id and the suggestions dialog
 * flag. Every change to data goes through viewModel calls. A long-press on a tile ends in a hit
 * test over the grid's visible items that opens the actions dialog, creates a group, adds to a
 * group or reorders. GroupTile and GroupDialog show a group as a folder preview and as an editable
 * window, and kindOf picks each icon's mark.
 */
package com.galrano.launcher.feature.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galrano.launcher.design.LocalGalranoIconSizeDp
import com.galrano.launcher.design.GalranoColors
import com.galrano.launcher.design.components.AppIconKind
import com.galrano.launcher.design.components.GalranoAppIcon
import com.galrano.launcher.design.components.GalranoEmptyState
import com.galrano.launcher.design.components.GalranoSearchBar
import com.galrano.launcher.design.components.GalranoSection
import com.galrano.launcher.system.AppGroup
import com.galrano.launcher.system.InstalledApp
import kotlin.math.abs

/** Library FULL SCREEN; "↓"/déplacement vertical ferme. */
@Composable
fun AppDrawerScreen(viewModel: AppDrawerViewModel, onClose: () -> Unit) {
    // Collected with lifecycle awareness, so emissions stop while the screen is below STARTED and
    // each new state recomposes the whole drawer.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Guards the drag handler below: a single vertical drag sends many onVerticalDrag events, and
    // without this flag each one over the threshold would call onClose again. onDragEnd clears it
    // for the next gesture.
    var closeTriggered by remember { mutableStateOf(false) }
    // Non-null means AppActionsDialog is shown for that app. A long-press that ends with no drop
    // target sets it, and each dialog action clears it.
    var actionApp by remember { mutableStateOf<InstalledApp?>(null) }
    // Only an id is kept. The group itself is looked up again in uiState.groups on each
    // composition, so if that group stops existing the dialog disappears even while this id is
    // still set.
    var openGroupId by remember { mutableStateOf<String?>(null) }

    // Grouping flow: long-press → select → group the selection.
    var selecting by remember { mutableStateOf(false) }
    // Holds package names, not tile keys, so tapping one activity of a package also marks every
    // other tile of the same package as selected.
    var selectedPackages by remember { mutableStateOf<Set<String>>(emptySet()) }

    var showSuggestions by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        // The whole header row is a close target. Tapping anywhere on it calls onClose, and a
        // vertical drag on it does too.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClose)
                .pointerInput(Unit) {
                    // The 12 px test applies to each event's own delta, not to the distance
                    // dragged so far. A drag closes only once a single step between two pointer
                    // events moves more than 12 px.
                    detectVerticalDragGestures(
                        onDragEnd = { closeTriggered = false },
                        onVerticalDrag = { _, dragAmount ->
                            if (abs(dragAmount) > 12f && !closeTriggered) {
                                closeTriggered = true
                                onClose()
                            }
                        },
                    )
                }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The arrow carries its own clickable with the same onClose, and it takes the tap
            // before the row can.
            Text("↓", Modifier.clickable(onClick = onClose).padding(8.dp), color = GalranoColors.textDim)
            Spacer(Modifier.width(4.dp))
            GalranoSection("Applications")
        }
        Spacer(Modifier.height(12.dp))
        val query = uiState.query
        // The field displays uiState.query, and each edit goes to viewModel.onQueryChange, so the
        // text shown is whatever the view model stores back.
        GalranoSearchBar(query, viewModel::onQueryChange, "Rechercher une application")
        Spacer(Modifier.height(10.dp))

        // Tabs, plus « ✦ Organiser ».
        val tabs = uiState.tabs
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tab strings act as lazy item keys, so two tabs with the same text would clash. The
            // fixed key "organize" below must also never equal a tab.
            items(tabs, key = { it }) { tab ->
                val active = tab == uiState.currentTab
                // A tab whose string equals a group id is drawn as that group, with its package
                // count appended. For example, a group with id "Jeux" and 5 packages reads "Jeux ·
                // 5".
                val group = uiState.groups.firstOrNull { it.id == tab }
                Text(
                    text = when {
                        group != null -> "$tab · ${group.packages.size}"
                        else -> tab
                    },
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(
                            if (active) GalranoColors.gold.copy(alpha = 0.25f) else GalranoColors.surface,
                        )
                        .then(
                            if (active) Modifier.border(1.dp, GalranoColors.gold, RoundedCornerShape(50))
                            else Modifier,
                        )
                        .clickable { viewModel.onTabSelected(tab) }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = when {
                        // The active colour wins over the group colour, so a selected group tab
                        // shows goldLight rather than gold.
                        active -> GalranoColors.goldLight
                        group != null -> GalranoColors.gold
                        else -> GalranoColors.textDim
                    },
                )
            }
            // Tapping this chip only sets showSuggestions. The suggestions themselves are computed
            // when the dialog below composes.
            item(key = "organize") {
                Text(
                    text = "✦ Organiser",
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(GalranoColors.gold.copy(alpha = 0.10f))
                        .border(1.dp, GalranoColors.gold.copy(alpha = 0.55f), RoundedCornerShape(50))
                        .clickable { showSuggestions = true }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = GalranoColors.goldLight,
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // “Maintenant” strip hidden when there is little verticle space, when the list is already
        // filtered by search, or not on the “All” tab.
        val compact = LocalConfiguration.current.screenHeightDp < 480
        // All four conditions must hold. For example, on the "Toutes" tab with an empty query but
        // a screen 470 dp tall, compact is true and the strip is skipped.
        if (query.isBlank() && uiState.currentTab == "Toutes" && uiState.nowSuggestions.isNotEmpty() && !compact) {
            val nowSuggestions = uiState.nowSuggestions
            GalranoSection("Maintenant")
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The key joins package and class name, so two launcher activities from one
                // package get distinct keys in the row.
                items(
                    items = nowSuggestions,
                    key = { it.packageName + it.componentName.className },
                ) { app ->
                    GalranoAppIcon(
                        label = app.label,
                        bitmap = app.icon,
                        onClick = { viewModel.launchApp(app) },
                        kind = kindOf(app),
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
        }

        // In selection mode this bar takes the place of the section title. The grid stays the
        // same, but taps toggle packages instead of launching apps.
        if (selecting) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(GalranoColors.gold.copy(alpha = 0.10f))
                    .border(1.dp, GalranoColors.gold.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Before the first tap the bar shows a hint; after that it shows the count, for
                // example "3 sélectionnée(s)".
                Text(
                    if (selectedPackages.isEmpty()) "Touchez les applications à regrouper"
                    else "${selectedPackages.size} sélectionnée(s)",
                    Modifier.weight(1f),
                    color = GalranoColors.goldLight,
                )
                // Cancel leaves selection mode and empties the set, so the next selection starts
                // from nothing.
                Text(
                    "Annuler",
                    Modifier.clickable { selecting = false; selectedPackages = emptySet() }.padding(8.dp),
                    color = GalranoColors.textDim,
                )
                // Grouping needs at least two packages. With one, the button is dimmed and its
                // clickable is disabled, so a tap does nothing.
                val canGroup = selectedPackages.size >= 2
                Text(
                    "Grouper",
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(GalranoColors.gold.copy(alpha = if (canGroup) 0.25f else 0.06f))
                        .clickable(enabled = canGroup) {
                            // Picks from allApps, not from the visible entries, so selected
                            // packages that the current tab or search hides are still included.
                            // The id that createGroup returns opens the new group at once.
                            val picked = uiState.allApps.filter { it.packageName in selectedPackages }
                            openGroupId = viewModel.createGroup(picked)
                            selecting = false
                            selectedPackages = emptySet()
                        }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    color = if (canGroup) GalranoColors.goldLight else GalranoColors.textFaint,
                )
            }
            Spacer(Modifier.height(8.dp))
        } else {
            // Outside selection mode the section title is just the current tab's text.
            GalranoSection(uiState.currentTab)
            Spacer(Modifier.height(8.dp))
        }
        // The empty state replaces the grid and takes the remaining height through weight(1f), so
        // the column keeps the same shape.
        if (uiState.filteredApps.isEmpty()) {
            val emptyModifier = Modifier.weight(1f)
            // The search message takes priority. Typing "xyz" on the "Favoris" tab shows "Essayez
            // un autre nom.", and only an empty query there shows the favourites hint.
            val subtitle = when {
                query.isNotBlank() -> "Essayez un autre nom."
                uiState.currentTab == "Favoris" -> "Maintenez une application pour l'ajouter aux favoris."
                else -> null
            }
            GalranoEmptyState(
                title = "Aucune application trouvée",
                modifier = emptyModifier,
                subtitle = subtitle,
                icon = "⌕",
            )
        } else {
            // onDragEnd reads item positions from this state, so the hit test works in the grid's
            // own coordinates.
            val gridState = rememberLazyGridState()
            // At most one tile is dragged at a time. draggingKey names it, and dragOffset holds
            // the pixels it has moved since the long-press began.
            var draggingKey by remember { mutableStateOf<String?>(null) }
            var dragOffset by remember { mutableStateOf(Offset.Zero) }
            // On the "Masquées" tab drops never merge or reorder: every long-press ends in the
            // actions dialog.
            val showAll = uiState.currentTab != "Masquées"
            val entries = uiState.entries
            // The pointerInput block restarts only when entry.key or showAll changes, so its
            // lambdas would otherwise keep the entries list from the composition where they were
            // created. This keeps the lookup of the hit key current.
            val latestEntries by rememberUpdatedState(entries)
            // Adaptive fits as many columns of at least 80 dp as the width allows. For example,
            // 360 dp minus 32 dp of padding leaves 328 dp, which gives 4 columns.
            LazyVerticalGrid(columns = GridCells.Adaptive(80.dp), modifier = Modifier.weight(1f).fillMaxWidth(), state = gridState) {
                items(
                    items = entries,
                    key = { it.key },
                ) { entry ->
                    when (entry) {
                        // A group collapsed into a folder: tap opens it.
                        is DrawerEntry.Group -> GroupTile(
                            group = entry.group,
                            list = entry.apps,
                            onClick = { openGroupId = entry.group.id },
                        )
                        // An app tile: tap launches (or toggles the selection); long-press opens
                        // the actions, long-press + drag onto the centre of another app groups both,
                        // onto its edge moves the app there, onto a folder adds it to that group.
                        is DrawerEntry.App -> {
                            val app = entry.app
                            val dragging = draggingKey == entry.key
                            val selected = selecting && app.packageName in selectedPackages
                            // zIndex draws the dragged tile above its neighbours. graphicsLayer
                            // moves it only at draw time, so visibleItemsInfo still reports its
                            // original slot, and onDragEnd measures from that slot.
                            Box(
                                Modifier
                                    .zIndex(if (dragging) 1f else 0f)
                                    .graphicsLayer {
                                        if (dragging) {
                                            translationX = dragOffset.x
                                            translationY = dragOffset.y
                                        }
                                    }
                                    .pointerInput(entry.key, showAll) {
                                        // A plain long-press with no movement still runs
                                        // onDragStart and then onDragEnd with a zero offset. That
                                        // path is how the actions dialog opens.
                                        detectDragGesturesAfterLongPress(
                                            onDragStart = {
                                                draggingKey = entry.key
                                                dragOffset = Offset.Zero
                                            },
                                            onDrag = { change, dragAmount ->
                                                change.consume()
                                                dragOffset += dragAmount
                                            },
                                            onDragEnd = {
                                                // Find the visible tile under the centre of the dragged one.
                                                val visible = gridState.layoutInfo.visibleItemsInfo
                                                val origin = visible.firstOrNull { it.key == entry.key }
                                                var nearCentre = false
                                                val target = origin?.let { o ->
                                                    val dropX = o.offset.x + o.size.width / 2f + dragOffset.x
                                                    // The drop point is the dragged tile's centre plus
                                                    // the offset. For example, a tile at (100, 200)
                                                    // sized 80×100 and dragged by (90, 0) gives dropX =
                                                    // 100 + 40 + 90 = 230 and dropY = 250.
                                                    val dropY = o.offset.y + o.size.height / 2f + dragOffset.y
                                                    // The drop point is tested against each other
                                                    // visible tile. Bounds are half-open, so a point
                                                    // exactly on a shared edge belongs to the right or
                                                    // lower tile, and a point in a gap between tiles
                                                    // hits nothing.
                                                    visible.firstOrNull {
                                                        it.key != entry.key &&
                                                            dropX >= it.offset.x && dropX < it.offset.x + it.size.width &&
                                                            dropY >= it.offset.y && dropY < it.offset.y + it.size.height
                                                    }?.also { h ->
                                                        // The middle half of the hit tile on both axes
                                                        // merges; nearer an edge reorders.
                                                        nearCentre = (dropX - h.offset.x) / h.size.width in 0.25f..0.75f &&
                                                            (dropY - h.offset.y) / h.size.height in 0.25f..0.75f
                                                    }
                                                }?.let { hit -> latestEntries.firstOrNull { it.key == hit.key } }
                                                draggingKey = null
                                                dragOffset = Offset.Zero
                                                when {
                                                    // Branch order matters. With a zero offset the drop
                                                    // point falls on the tile's own centre, which the
                                                    // test skips, so target is null and the actions
                                                    // dialog opens. A dragged tile that is not in
                                                    // visibleItemsInfo also yields null.
                                                    !showAll || target == null -> actionApp = app
                                                    // Dropping onto a folder adds the app to that group
                                                    // wherever it lands, since nearCentre is not checked
                                                    // for groups.
                                                    target is DrawerEntry.Group -> viewModel.dropOnGroup(app, target.group)
                                                    // nearCentre needs the relative position on both
                                                    // axes to lie within 0.25–0.75. For example, a hit
                                                    // tile at x 180 and width 80 with dropX 230 gives
                                                    // 50/80 = 0.625, which counts as centre. A value of
                                                    // 0.2 counts as edge, so the app moves instead.
                                                    target is DrawerEntry.App && !nearCentre -> viewModel.moveApp(app, target.app)
                                                    // A centre drop onto another app makes a two-app
                                                    // group and opens its dialog right away through the
                                                    // returned id.
                                                    target is DrawerEntry.App -> openGroupId = viewModel.createGroup(listOf(app, target.app))
                                                }
                                            },
                                            onDragCancel = {
                                                draggingKey = null
                                                dragOffset = Offset.Zero
                                            },
                                        )
                                    },
                            ) {
                                // One tap has two meanings: in selection mode it toggles this
                                // app's package in or out of the set, otherwise it launches the
                                // app.
                                GalranoAppIcon(
                                    label = app.label,
                                    bitmap = app.icon,
                                    onClick = {
                                        if (selecting) {
                                            // selected was computed at the last recomposition, and
                                            // it decides whether the tap removes or adds the
                                            // package.
                                            selectedPackages = if (selected) selectedPackages - app.packageName
                                            else selectedPackages + app.packageName
                                        } else {
                                            viewModel.launchApp(app)
                                        }
                                    },
                                    modifier = if (selected) {
                                        // The gold border is the only sign that a tile is
                                        // selected.
                                        Modifier.border(1.dp, GalranoColors.gold, RoundedCornerShape(16.dp))
                                    } else {
                                        Modifier
                                    },
                                    kind = kindOf(app),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Each action closes the dialog. « Sélectionner plusieurs » enters selection mode with this
    // app's package already selected, so one more tap is enough to allow grouping.
    actionApp?.let { a ->
        AppActionsDialog(
            app = a,
            isFavorite = a.packageName in uiState.favorites,
            isHidden = a.packageName in uiState.hidden,
            onDismiss = { actionApp = null },
            onToggleFavorite = { viewModel.toggleFavorite(a); actionApp = null },
            onToggleHidden = { viewModel.toggleHidden(a); actionApp = null },
            onSelectMany = { selecting = true; selectedPackages = setOf(a.packageName); actionApp = null },
        )
    }
    if (showSuggestions) {
        // This sits inside the if, so it is recomputed each time the dialog opens. While the
        // dialog is open it is recomputed only when groups, allApps or hidden change.
        val suggestions = remember(uiState.groups, uiState.allApps, uiState.hidden) {
            viewModel.suggestedGroups()
        }
        Dialog(onDismissRequest = { showSuggestions = false }) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(GalranoColors.surface)
                    .border(1.dp, GalranoColors.borderStrong, RoundedCornerShape(20.dp))
                    .padding(16.dp),
            ) {
                Text("Organiser automatiquement", color = GalranoColors.goldLight, fontSize = 17.sp)
                Spacer(Modifier.height(6.dp))
                // With no suggestions only the explanation and « Fermer » remain. No create action
                // is offered.
                if (suggestions.isEmpty()) {
                    Text(
                        "Rien à regrouper pour l'instant : vos applications sont déjà organisées, ou trop différentes pour former des groupes. Vous pouvez aussi grouper à la main : appui long sur une application > « Sélectionner plusieurs applications ».",
                        color = GalranoColors.textDim,
                        fontSize = 13.sp,
                    )
                } else {
                    Text(
                        "Ces groupes seront créés (vous pourrez les renommer ou les dissoudre ensuite) :",
                        color = GalranoColors.textDim,
                        fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    suggestions.forEach { g ->
                        Text(
                            "✦ ${g.name} · ${g.packages.size} applications",
                            modifier = Modifier.padding(vertical = 3.dp),
                            color = GalranoColors.text,
                            fontSize = 14.sp,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    // Applies exactly the list shown to the user, then closes the dialog.
                    ActionRow("Créer ces groupes") {
                        viewModel.applySuggestedGroups(suggestions)
                        showSuggestions = false
                    }
                }
                Spacer(Modifier.height(4.dp))
                ActionRow("Fermer") { showSuggestions = false }
            }
        }
    }

    // ── Group folder ─────────────────────────────────────────────────
    val openGroup = uiState.groups.firstOrNull { it.id == openGroupId }
    // A null result means no dialog. This also covers ids left set after a group is removed
    // elsewhere.
    if (openGroup != null) {
        val groupApps = uiState.groupApps(openGroup)
        // Tapping an app closes the folder before launching it. A long-press removes that app from
        // the group, and dissolving deletes the group and clears the id. Dismissing the dialog
        // calls onRename before onDismiss.
        GroupDialog(
            group = openGroup,
            list = groupApps,
            onDismiss = { openGroupId = null },
            onRename = { viewModel.renameGroup(openGroup, it) },
            onTapApp = { openGroupId = null; viewModel.launchApp(it) },
            onLongPressApp = { viewModel.removeFromGroup(openGroup, it) },
            onDissolve = { viewModel.deleteGroup(openGroup); openGroupId = null },
        )
    }
}

/** Folder icon shown in the grid for a group. */
@Composable
fun GroupTile(group: AppGroup, list: List<InstalledApp>, onClick: () -> Unit) {
    // The icon slot size comes as a plain number from the composition local. With a slot of 56,
    // the corner radius is 56 × 0.28 = 15.68 dp and each mini icon is 56 × 0.36 = 20.16 dp.
    val iconSlotDp = LocalGalranoIconSizeDp.current
    Column(
        Modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(iconSlotDp.dp)
                .clip(RoundedCornerShape((iconSlotDp * 0.28f).dp))
                .background(GalranoColors.gold.copy(alpha = 0.10f))
                .border(1.dp, GalranoColors.gold.copy(alpha = 0.45f), RoundedCornerShape((iconSlotDp * 0.28f).dp))
                .padding(5.dp),
        ) {
            Column(Modifier.fillMaxSize(), verticalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceEvenly) {
                // Only the first four apps are shown, in rows of two. Three apps give rows [a, b]
                // and [c], and an empty list leaves the box blank.
                list.take(4).chunked(2).forEach { rowApps ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowApps.forEach { app ->
                            app.icon?.let {
                                Image(bitmap = it, contentDescription = null, Modifier.size((iconSlotDp * 0.36f).dp))
                            }
                        }
                    }
                }
            }
        }
        // Long names stay on one line and end in an ellipsis, so every tile keeps the same height.
        Text(
            group.name,
            modifier = Modifier.padding(top = 4.dp),
            color = GalranoColors.goldLight,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Full set of a group: editable name + icons 4×N. */
@Composable
private fun GroupDialog(
    group: AppGroup,
    list: List<InstalledApp>,
    onDismiss: () -> Unit,
    onRename: (String) -> Unit,
    onTapApp: (InstalledApp) -> Unit,
    onLongPressApp: (InstalledApp) -> Unit,
    onDissolve: () -> Unit,
) {
    // Keyed on group.id, so opening another group resets the field. A rename made elsewhere to the
    // same group does not refresh text that is already shown.
    var name by remember(group.id) { mutableStateOf(group.name) }
    // Dismissing the dialog also saves the name, so an edit is kept even if Done was never
    // pressed. The window takes the screen's width, not the platform's default dialog width: that
    // one is measured first at the preferred dialog width, then at the width the window gets, and
    // where the two differ the name field's layout changed at each pass and asked for another.
    Dialog(onDismissRequest = { onRename(name); onDismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(GalranoColors.surface)
                .border(1.dp, GalranoColors.borderStrong, RoundedCornerShape(20.dp))
                .padding(16.dp),
        ) {
            // Input is cut to 24 characters, so pasting 30 keeps the first 24. A blank name is
            // passed to onRename as it stands. Done saves the name without closing the dialog.
            BasicTextField(
                value = name,
                onValueChange = { name = it.take(24) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                textStyle = TextStyle(color = GalranoColors.goldLight, fontSize = 18.sp),
                cursorBrush = SolidColor(GalranoColors.gold),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onRename(name) }),
            )
            Text(
                "Touchez le nom pour le renommer · appui long sur une app pour la sortir du groupe",
                color = GalranoColors.textFaint,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Rows hold four icons each, and each icon takes an equal weight of the width.
            list.chunked(4).forEach { rowApps ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    rowApps.forEach { app ->
                        GalranoAppIcon(
                            label = app.label,
                            bitmap = app.icon,
                            onClick = { onTapApp(app) },
                            modifier = Modifier.weight(1f),
                            onLongClick = { onLongPressApp(app) },
                            kind = kindOf(app),
                        )
                    }
                    // Pads a short last row with weighted spacers so its icons keep the same width
                    // as a full row. For example, 6 apps give rows of 4 and 2, and the second row
                    // gets 2 spacers.
                    repeat(4 - rowApps.size) { Spacer(Modifier.weight(1f)) }
                }
            }
            Spacer(Modifier.height(8.dp))
            // Dissolving leaves the dialog's closing to the caller's callback. Here that callback
            // also clears openGroupId.
            ActionRow("Dissoudre le groupe", onDissolve)
        }
    }
}

/** Long-press dialog: favourites, hiding, multi-selection. */
@Composable
private fun AppActionsDialog(
    app: InstalledApp,
    isFavorite: Boolean,
    isHidden: Boolean,
    onDismiss: () -> Unit,
    onToggleFavorite: () -> Unit,
    onToggleHidden: () -> Unit,
    onSelectMany: () -> Unit,
) {
    // The labels come from the flags passed in, so each row reads as the opposite of the app's
    // current state. Closing after an action is left to the caller's callbacks.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(GalranoColors.surface)
                .border(1.dp, GalranoColors.border, RoundedCornerShape(20.dp))
                .padding(16.dp),
        ) {
            Text(app.label, color = GalranoColors.text)
            Spacer(Modifier.height(10.dp))
            ActionRow(if (isFavorite) "★ Retirer des favoris" else "☆ Ajouter aux favoris", onToggleFavorite)
            ActionRow(if (isHidden) "Afficher dans le tiroir" else "Masquer du tiroir", onToggleHidden)
            // Multi-selection is reached only through this row. The grid itself has no other way
            // to enter selection mode.
            ActionRow("☑ Sélectionner plusieurs applications", onSelectMany)
        }
    }
}

/**
 * A full-width tappable row that every dialog in the drawer uses for its actions. Padding before
 * clip leaves a 3 dp gap between stacked rows.
 */
@Composable
private fun ActionRow(text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(GalranoColors.gold.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        color = GalranoColors.goldLight,
    )
}

// ── Launcher App ecosystem mark — direct mapping package ↔ mark ──────────────
/** To bind an app identified by package to its specific mark. */
fun kindOf(app: InstalledApp): AppIconKind = when {
    // The Galrano mark is checked first, so a system app whose package starts with "com.galrano"
    // still gets it. The label test ignores case, so "GALRANO Notes" matches too.
    app.packageName.startsWith("com.galrano") || app.label.contains("galrano", ignoreCase = true) ->
        AppIconKind.Galrano
    // Reached only when neither Galrano test matched. Every other app falls through to External.
    app.isSystemApp -> AppIconKind.System
    else -> AppIconKind.External
}
