/*
 * Outcome of an inventory action: a success names the affected product, while an error carries
 * only a message.
 */
package com.evvetro.pos.data.repository

sealed interface InventoryActionResult {
    data class Success(val message: String, val productId: String) : InventoryActionResult
    data class Error(val message: String) : InventoryActionResult
}
