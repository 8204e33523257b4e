package com.galrano.launcher.design

/**
 * A uniform three-state model for data that may be loading, loaded, or failed.
 *
 * A network/worker call can be *loading*, *loaded*, or *failed*. Using a single type for
 * that lifecycle lets every feature handle the same states the same way.
 *
 * The semantic states ([Loading], [Success], [Error]) are spelled out here once so every
 * feature reads the same way.
 */
sealed interface Resource<out T> {
    /** The data is being fetched. */
    data object Loading : Resource<Nothing>

    /** The data arrived. */
    data class Success<T>(val data: T) : Resource<T>

    /**
     * The fetch failed. [message] is an optional reason; [retryable] tells whether a retry
     * may be offered.
     */
    data class Error(
        val message: String? = null,
        val retryable: Boolean = true,
    ) : Resource<Nothing>
}
