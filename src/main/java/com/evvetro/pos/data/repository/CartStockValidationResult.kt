/*
 * Result of a cart stock check: the current product row with an optional sellable quantity, or an
 * error message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.model.InventoryProductRow

sealed interface CartStockValidationResult {
    data class Success(
        val currentProduct: InventoryProductRow,
        val sellableQuantity: Double?
    ) : CartStockValidationResult
    data class Error(val message: String) : CartStockValidationResult
}
