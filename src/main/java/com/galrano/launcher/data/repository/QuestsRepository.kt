package com.galrano.launcher.data.repository

import com.galrano.launcher.data.model.Quest
import com.galrano.launcher.design.Resource
import kotlinx.coroutines.flow.Flow

/**
 * Quêtes de l'utilisateur.
 */
interface QuestsRepository {
    /** Flux de la liste des quêtes. */
    fun observeQuests(): Flow<Resource<List<Quest>>>
}
