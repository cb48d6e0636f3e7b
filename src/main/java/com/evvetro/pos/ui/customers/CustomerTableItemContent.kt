/*
 * Adds one lazy-list item per customer balance row. It works out the row's status label once and
 * reuses it for every requested column cell. A click anywhere on the row hands that row back
 * through onOpen.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.util.Money

// One clickable row per customer with a cell for each visible column key, followed by a divider.
internal fun LazyListScope.customerTableItems(
    rows: List<CustomerBalanceRow>,
    onOpen: (CustomerBalanceRow) -> Unit,
    columns: List<String>,
) {
    items(rows) { row ->
        val status =
            when {
                // Inactive comes first, so an inactive customer with a positive balance still
                // shows Inactive, not Owing.
                !row.customer.isActive -> "Inactive"
                // Only a balance above zero counts as owing, so a balance of zero or -500 minor
                // units shows Clear.
                row.balanceMinor > 0L -> "Owing"
                else -> "Clear"
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(row) }
                    .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cells follow the order of columns. A negative balance displays as zero, and a blank
            // phone, blank email or unknown key shows a dash.
            columns.forEach { column ->
                val value =
                    when (column) {
                        "name" -> row.customer.name
                        "status" -> status
                        "balance" -> Money.formatMinor(row.balanceMinor.coerceAtLeast(0L))
                        "phone" -> row.customer.phone.orEmpty().ifBlank { "\u2014" }
                        "email" -> row.customer.email.orEmpty().ifBlank { "\u2014" }
                        else -> "\u2014"
                    }
                CustomerTableCell(value, column, false, status)
            }
        }
        HorizontalDivider()
    }
}
