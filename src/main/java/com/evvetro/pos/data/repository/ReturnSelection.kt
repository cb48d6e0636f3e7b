/*
 * Records a sale item chosen for return with its base quantity, its disposition and its minor-unit
 * amounts.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.SaleItemEntity

internal data class ReturnSelection(
    val item: SaleItemEntity,
    val baseQuantity: Double,
    val refundMinor: Long,
    val subtotalMinor: Long,
    val discountMinor: Long,
    val taxMinor: Long,
    val costMinor: Long,
    val disposition: String
)
