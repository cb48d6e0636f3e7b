/*
 * Snapshot of a held sale for resuming; taxMinor is in minor currency units, while customerId and
 * note may be null.
 */
package com.evvetro.pos.data.repository

data class HeldSaleResume(
    val heldSaleId: String,
    val holdNumber: String,
    val lines: List<SaleCartLine>,
    val paymentMethod: String,
    val customerId: String?,
    val discount: SaleDiscountInput,
    val taxMinor: Long,
    val note: String?,
    val warnings: List<String>,
)
