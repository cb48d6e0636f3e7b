/*
 * A plain row holding a batch's original, remaining and linked-delta quantities.
 */
package com.evvetro.pos.data.local.dao

data class LegacyBatchBalanceRow(
    val batchId: String,
    val originalQuantity: Double,
    val remainingQuantity: Double,
    val linkedDelta: Double,
)
