/*
 * Draws one inventory list entry by index. It looks up the row and picks an expiry alert. It can
 * show an archive or reactivate button that stores the product in pendingState. It then renders
 * either a table row using the saved column preferences or a card.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.repository.InventoryPagePreferences

internal class InventoryItemContent(
    private val items: List<InventoryProductRow>,
    private val expiredProductIds: Set<String>,
    private val expiringSoonProductIds: Set<String>,
    private val canAddProduct: Boolean,
    private val wide: Boolean,
    private val pagePreferences: InventoryPagePreferences,
    private val onOpenProduct: (InventoryProductRow) -> Unit,
    private val pendingState: MutableState<ProductEntity?>,
    private val showArchived: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        it: Int,
    ) {
        // The index must be within items, or get throws, so the list's item count must come from
        // this same list.
        val row = items.get(it)
        val id = row.product.id
        // Expired wins over expiring soon: an id in both sets gets EXPIRED, and one in neither
        // gets NONE.
        val alert = if (expiredProductIds.contains(id)) InventoryExpiryAlert.EXPIRED
            else if (expiringSoonProductIds.contains(id)) InventoryExpiryAlert.EXPIRING_SOON
            else InventoryExpiryAlert.NONE
        if (canAddProduct) {
            OutlinedButton(
                onClick = {
                    pendingState.value = row.product
                },
            ) {
                // Active products offer Archive and inactive ones Reactivate, so an active product
                // named Milk shows "Archive: Milk".
                val text = if (row.product.isActive) {
                    "Archive"
                } else {
                    "Reactivate"
                }
                Text(text = text + ": " + row.product.name)
            }
        }
        if (wide) {
            val tableColumns = pagePreferences.tableColumns
            InventoryProductTableRow(
                row,
                alert,
                tableColumns,
                {
                    // Archived products are not opened from the list.
                    if (!showArchived.value) {
                        onOpenProduct.invoke(row)
                    }
                }
            )
        } else {
            ProductCard(
                row,
                alert,
                {
                    // Same rule as the table row: showArchived is read when tapped, and while it
                    // is true the card does nothing.
                    if (!showArchived.value) {
                        onOpenProduct.invoke(row)
                    }
                }
            )
        }
    }
}
