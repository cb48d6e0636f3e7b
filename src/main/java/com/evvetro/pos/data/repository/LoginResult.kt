/*
 * Result of a login: a session on success or an error message.
 */
package com.evvetro.pos.data.repository

sealed interface LoginResult {
    data class Success(val session: AuthSession) : LoginResult
    data class Error(val message: String) : LoginResult
}
