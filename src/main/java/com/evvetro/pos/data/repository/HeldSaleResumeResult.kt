/*
 * The outcome of resuming a held sale: the resumed sale, or a message.
 */
package com.evvetro.pos.data.repository

sealed interface HeldSaleResumeResult {
    data class Success(val value: HeldSaleResume) : HeldSaleResumeResult
    data class Error(val message: String) : HeldSaleResumeResult
}
