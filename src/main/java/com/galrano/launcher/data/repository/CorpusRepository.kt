package com.galrano.launcher.data.repository

import com.galrano.launcher.data.model.CorpusStats
import com.galrano.launcher.design.Resource
import kotlinx.coroutines.flow.Flow

/** Corpus de savoir : compteurs de couverture. */
interface CorpusRepository {
    /** Émet l'état des compteurs du corpus. */
    fun observeStats(): Flow<Resource<CorpusStats>>
}
