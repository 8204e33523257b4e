package com.galrano.launcher.data.remote

import kotlinx.serialization.Serializable

/** Step count recorded for a date. */
@Serializable
data class CorpusStepEntryDto(
    val date: String? = null,
    val steps: Int = 0,
)
