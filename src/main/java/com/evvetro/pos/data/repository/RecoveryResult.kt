/*
 * Holds either a Success value or an Error message. Error is typed Nothing, so it fits any
 * RecoveryResult.
 */
package com.evvetro.pos.data.repository

sealed interface RecoveryResult<out T> {
    data class Success<T>(val value: T) : RecoveryResult<T>

    data class Error(val message: String) : RecoveryResult<Nothing>
}
