/*
 * Names each inventory screen; only the details and edit screens carry data, the id of their
 * product.
 */
package com.evvetro.pos.ui.inventory

internal sealed interface InventoryPanel {
    data object List : InventoryPanel

    data class ProductDetails(val productId: String) : InventoryPanel

    data object AddProduct : InventoryPanel

    data object BulkAddProducts : InventoryPanel

    data class EditProduct(val productId: String) : InventoryPanel

    data object StockTransfers : InventoryPanel
}
