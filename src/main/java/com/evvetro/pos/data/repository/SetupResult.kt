/*
 * Models a setup outcome: Success carries a business entity and username, Error carries a message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.BusinessEntity

sealed interface SetupResult {
    data class Success(
        val business: BusinessEntity,
        val username: String
    ) : SetupResult

    data class Error(val message: String) : SetupResult
}
