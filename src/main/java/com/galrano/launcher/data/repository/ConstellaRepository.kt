package com.galrano.launcher.data.repository

import com.galrano.launcher.data.model.ConstellaSnapshot
import kotlinx.coroutines.flow.Flow

/** Carte d'identité de Constella. */
interface ConstellaRepository {
    /** Émet les instantanés de Constella. */
    fun observeSnapshot(): Flow<ConstellaSnapshot>
}
