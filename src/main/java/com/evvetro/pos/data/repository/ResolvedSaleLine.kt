/*
 * Pairs a cart line with its inventory row, pricing option, base quantity and minor-unit line
 * total.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.util.UnitPricing

internal data class ResolvedSaleLine(
    val request: SaleCartLine,
    val current: InventoryProductRow,
    val option: UnitPricing.SaleOption,
    val baseQuantity: Double,
    val lineTotalMinor: Long
)
