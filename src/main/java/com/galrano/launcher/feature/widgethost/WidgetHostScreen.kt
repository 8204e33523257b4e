/*
 * Lets the user pick an installed widget provider, then hosts the widgets they have placed as
 * native Android views in a scrolling list. Adding a widget allocates an id and tries to bind it
 * directly. If that is not allowed it asks the user through bindLauncher, then runs the provider's
 * configure activity through configureLauncher when one is declared. On success the id goes to
 * viewModel.addWidget; on refusal or cancel it is released with deleteAppWidgetId. pendingWidgetId
 * is the shared state that carries the allocated id from startAddWidget into whichever result
 * callback fires next, so it must be set before either launcher starts.
 */
package com.galrano.launcher.feature.widgethost

import android.appwidget.AppWidgetProviderInfo
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galrano.launcher.design.GalranoColors
import com.galrano.launcher.design.GalranoTypography
import com.galrano.launcher.design.components.GalranoButton
import com.galrano.launcher.design.components.GalranoCard
import com.galrano.launcher.design.components.GalranoSection
import com.galrano.launcher.system.WidgetHostManager

@Composable
fun WidgetHostScreen(viewModel: WidgetHostViewModel, onClose: () -> Unit) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var showPicker by remember { mutableStateOf(false) }
    // Holds an id that has been allocated but not yet added or released. Both result callbacks
    // read it.
    var pendingWidgetId by remember { mutableStateOf<Int?>(null) }

    val configureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = pendingWidgetId
        pendingWidgetId = null
        if (id != null) {
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                viewModel.addWidget(id)
            } else {
                // A cancelled or failed configuration releases the allocated id so it does not
                // stay allocated without a placed widget.
                viewModel.widgetHostManager.deleteAppWidgetId(id)
            }
        }
    }
    val bindLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val id = pendingWidgetId ?: return@rememberLauncherForActivityResult
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val info = viewModel.widgetHostManager.getAppWidgetInfo(id)
            // Once binding is granted, providers with a configure activity are chained into
            // configureLauncher. pendingWidgetId is deliberately left set here because that
            // callback reads it.
            if (info?.configure != null) {
                configureLauncher.launch(
                    android.content.Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
                        component = info.configure
                        putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    },
                )
            } else {
                pendingWidgetId = null
                viewModel.addWidget(id)
            }
        } else {
            // The user refused the bind request, so the id is cleared and released.
            pendingWidgetId = null
            viewModel.widgetHostManager.deleteAppWidgetId(id)
        }
    }

    // Binds directly when allowed, otherwise asks the user; then runs the provider's configure activity if it has one.
    fun startAddWidget(info: AppWidgetProviderInfo) {
        val id = viewModel.widgetHostManager.allocateAppWidgetId()
        // The return value decides the path: true means bound with no user prompt, false means the
        // system bind dialog must be shown.
        val bound = viewModel.widgetHostManager.bindAppWidgetIdIfAllowed(id, info.provider)
        // This is set after the bind attempt but before any launch, so whichever callback runs can
        // find the id.
        pendingWidgetId = id
        if (bound) {
            if (info.configure != null) {
                configureLauncher.launch(
                    android.content.Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
                        component = info.configure
                        putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    },
                )
            } else {
                // With no configure activity the widget is usable at once, so the pending id is
                // cleared and added directly.
                pendingWidgetId = null
                viewModel.addWidget(id)
            }
        } else {
            bindLauncher.launch(
                android.content.Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
                    putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
                },
            )
        }
        // The picker closes at once, before any activity result arrives, so the placed-widget list
        // is shown again behind the system dialogs.
        showPicker = false
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "←", color = GalranoColors.textDim, modifier = Modifier.clickable { onClose() }.padding(8.dp))
            Spacer(modifier = Modifier.width(4.dp))
            GalranoSection(title = "Widgets Android")
        }
        Spacer(modifier = Modifier.height(12.dp))

        if (showPicker) {
            // Because this remember sits inside the if branch, it is dropped when the picker
            // closes, so the provider list is read again each time the picker opens.
            val providers = remember { viewModel.widgetHostManager.installedProviders }
            WidgetPickerList(providers = providers, onPick = { startAddWidget(it) })
        } else {
            GalranoButton(label = "+ Ajouter un widget", onClick = { showPicker = true })
            Spacer(modifier = Modifier.height(12.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by widget id keeps each hosted view attached to its own widget when ids
                // are added or removed.
                items(uiState.placedWidgetIds, key = { it }) { widgetId ->
                    HostedWidgetView(
                        widgetId = widgetId,
                        manager = viewModel.widgetHostManager,
                        onRemove = { viewModel.removeWidget(widgetId) },
                    )
                }
            }
        }
    }
}

@Composable
private fun WidgetPickerList(providers: List<AppWidgetProviderInfo>, onPick: (AppWidgetProviderInfo) -> Unit) {
    val context = LocalContext.current
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Lazy list keys must be unique, so each provider component name may appear only once in
        // the list.
        items(providers, key = { it.provider.flattenToString() }) { info ->
            val label = remember(info) { info.loadLabel(context.packageManager) }
            GalranoCard(modifier = Modifier.fillMaxWidth(), onClick = { onPick(info) }) {
                Text(text = label, color = GalranoColors.text)
                Text(text = info.provider.packageName, style = GalranoTypography.caption, color = GalranoColors.textFaint)
            }
        }
    }
}

@Composable
private fun HostedWidgetView(widgetId: Int, manager: WidgetHostManager, onRemove: () -> Unit) {
    val context = LocalContext.current
    // If the host no longer knows this id, the function returns before drawing, so that entry
    // renders nothing.
    val info = remember(widgetId) { manager.getAppWidgetInfo(widgetId) } ?: return
    Column {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            val label = remember(info) { info.loadLabel(context.packageManager) }
            Text(text = label, color = GalranoColors.textDim, style = GalranoTypography.caption)
            Text(text = "✕", color = GalranoColors.textFaint, modifier = Modifier.clickable { onRemove() }.padding(4.dp))
        }
        Spacer(modifier = Modifier.height(4.dp))
        // minHeight is in pixels and is converted to dp, with a floor of 60dp. For example, at
        // baseline density minHeight 40 gives 60dp and 110 gives 110dp.
        val density = LocalDensity.current
        // The value is keyed on density as well as info, so it is recomputed if the screen density
        // changes.
        val heightDp = remember(info, density) { with(density) { info.minHeight.toDp() }.coerceAtLeast(60.dp) }
        // The factory runs only when this AndroidView enters composition. Recomposition reuses the
        // existing widget view rather than creating a new one.
        AndroidView(factory = { manager.createView(widgetId, info) }, modifier = Modifier.fillMaxWidth().height(heightDp))
    }
}
