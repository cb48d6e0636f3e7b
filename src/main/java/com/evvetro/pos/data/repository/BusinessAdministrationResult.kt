/*
 * A result is either a Success that carries a snapshot or an Error that carries a message.
 */
package com.evvetro.pos.data.repository

sealed interface BusinessAdministrationResult {
    data class Success(val snapshot: BusinessAdministrationSnapshot) : BusinessAdministrationResult
    data class Error(val message: String) : BusinessAdministrationResult
}
