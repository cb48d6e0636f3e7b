package com.evvetro.pos.data.repository

/**
 * Outcome of a cloud action; both sides carry a message for the user.
 */
sealed interface CloudSyncResult {
    data class Success(val message: String) : CloudSyncResult
    data class Error(val message: String) : CloudSyncResult
}
