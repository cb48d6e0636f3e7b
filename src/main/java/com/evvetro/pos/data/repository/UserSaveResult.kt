package com.evvetro.pos.data.repository

/**
 * Success holds the id of the saved user; Error holds a message.
 */
sealed interface UserSaveResult {
    data class Success(val userId: String) : UserSaveResult
    data class Error(val message: String) : UserSaveResult
}
