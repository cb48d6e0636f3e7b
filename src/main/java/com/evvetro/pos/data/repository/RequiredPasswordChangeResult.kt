package com.evvetro.pos.data.repository

/**
 * Success carries nothing; Error holds the message shown on the password change screen.
 */
sealed interface RequiredPasswordChangeResult {
    data object Success : RequiredPasswordChangeResult
    data class Error(val message: String) : RequiredPasswordChangeResult
}
