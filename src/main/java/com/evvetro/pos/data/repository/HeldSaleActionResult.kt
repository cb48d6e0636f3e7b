/*
 * Sealed outcome of a held-sale action, so a when over it can cover all three cases: held summary,
 * deleted hold number or error message.
 */
package com.evvetro.pos.data.repository

sealed interface HeldSaleActionResult {
    data class Held(val summary: HeldSaleSummary) : HeldSaleActionResult
    data class Deleted(val holdNumber: String) : HeldSaleActionResult
    data class Error(val message: String) : HeldSaleActionResult
}
