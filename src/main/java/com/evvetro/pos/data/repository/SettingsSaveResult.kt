/*
 * Success holds no data; only Error carries a message string.
 */
package com.evvetro.pos.data.repository

sealed interface SettingsSaveResult {
    data object Success : SettingsSaveResult
    data class Error(val message: String) : SettingsSaveResult
}
