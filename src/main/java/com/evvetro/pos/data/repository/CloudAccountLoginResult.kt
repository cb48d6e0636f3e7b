/*
 * Cloud login outcome: a premium account session on success, otherwise an error message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.PremiumAccountSession

sealed interface CloudAccountLoginResult {
    data class Success(val session: PremiumAccountSession) : CloudAccountLoginResult
    data class Error(val message: String) : CloudAccountLoginResult
}
