/*
 * Renders one supplier balance row per lazy list index as a clickable table line followed by a
 * divider. The row is looked up in the captured list, and a tap reports only the supplier id to
 * the caller.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.model.SupplierBalanceRow
import com.evvetro.pos.util.Money

internal class SupplierTabletItemContent(
    private val items: List<SupplierBalanceRow>,
    private val onOpen: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        with(scope) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(row.supplier.id) }
                    .padding(horizontal = 14.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The five cells use flex values 2.2, 1.3, 1.8, 1 and 1.2, which sum to 7.5; the
                // name's 2.2 is the largest.
                TableCell(row.supplier.name, flex = 2.2f)
                // A missing phone or email shows an em dash instead of a blank cell.
                TableCell(row.supplier.phone ?: "—", flex = 1.3f)
                TableCell(row.supplier.email ?: "—", flex = 1.8f)
                // The label and the active flag both come from isActive, so the text and the
                // styling flag always agree.
                TableCell(
                    if (row.supplier.isActive) "Active" else "Inactive",
                    flex = 1f,
                    active = row.supplier.isActive,
                )
                // Negative balances are shown as zero
                TableCell(
                    Money.formatMinor(row.balanceMinor.coerceAtLeast(0L)),
                    flex = 1.2f,
                    alignment = Alignment.CenterEnd,
                )
            }
            // The divider follows the Row, so every item, including the last, ends with a
            // separator.
            HorizontalDivider()
        }
    }
}
