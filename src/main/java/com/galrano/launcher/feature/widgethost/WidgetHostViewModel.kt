package com.galrano.launcher.feature.widgethost

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.galrano.launcher.system.WidgetHostManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Keeps the list of placed AppWidget IDs; the host manager owns ID allocation and deletion.
 */
class WidgetHostViewModel(val widgetHostManager: WidgetHostManager) : ViewModel() {

    private val _uiState = MutableStateFlow(WidgetHostUiState())
    val uiState: StateFlow<WidgetHostUiState> = _uiState.asStateFlow()

    fun addWidget(appWidgetId: Int) {
        // Appends without checking, so adding an ID twice lists it twice.
        _uiState.update { it.copy(placedWidgetIds = it.placedWidgetIds + appWidgetId) }
    }

    fun removeWidget(appWidgetId: Int) {
        // Frees the ID on the host before dropping it from state; list minus removes only the
        // first match.
        widgetHostManager.deleteAppWidgetId(appWidgetId)
        _uiState.update { it.copy(placedWidgetIds = it.placedWidgetIds - appWidgetId) }
    }

    companion object {
        /**
         * Lets the same manager instance be passed in, since the default ViewModel factory cannot
         * supply constructor arguments.
         */
        fun factory(widgetHostManager: WidgetHostManager): ViewModelProvider.Factory = viewModelFactory {
            initializer { WidgetHostViewModel(widgetHostManager) }
        }
    }
}
