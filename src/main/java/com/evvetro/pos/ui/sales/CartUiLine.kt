/*
 * Describes one cart line: an inventory row sold under a chosen sale option, with a quantity.
 */
package com.evvetro.pos.ui.sales

import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.util.UnitPricing

/**
 * As a data class, equality compares all four fields; quantity is a Double, so it can hold
 * fractions.
 */
data class CartUiLine(
    val key: String,
    val row: InventoryProductRow,
    val option: UnitPricing.SaleOption,
    val quantity: Double,
)
