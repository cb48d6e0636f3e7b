/*
 * Flattens a held sale entity into a summary that adds the sale's item count, with amounts kept in
 * Long minor units.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.HeldSaleEntity

data class HeldSaleSummary(
    val id: String,
    val holdNumber: String,
    val customerId: String?,
    val paymentMethod: String,
    val subtotalMinor: Long,
    val discountMinor: Long,
    val taxMinor: Long,
    val totalMinor: Long,
    val note: String?,
    val itemCount: Int,
    val heldAt: Long,
    val expiresAt: Long,
) {
    companion object {
        /**
         * Arguments are passed by position in constructor order, so reordering parameters of the
         * same type would silently swap values; the caller supplies itemCount.
         */
        fun from(entity: HeldSaleEntity, itemCount: Int): HeldSaleSummary =
            HeldSaleSummary(
                entity.id,
                entity.holdNumber,
                entity.customerId,
                entity.paymentMethod,
                entity.subtotalMinor,
                entity.discountMinor,
                entity.taxMinor,
                entity.totalMinor,
                entity.note,
                itemCount,
                entity.heldAt,
                entity.expiresAt,
            )
    }
}
