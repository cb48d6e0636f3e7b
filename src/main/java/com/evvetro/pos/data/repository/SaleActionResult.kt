/*
 * A sale action ends as either a completed receipt or an error message.
 */
package com.evvetro.pos.data.repository

sealed interface SaleActionResult {
    data class Success(val receipt: CompletedSaleReceipt) : SaleActionResult
    data class Error(val message: String) : SaleActionResult
}
