/*
 * Holds fixed composable lambdas for supplier screens: button and field labels, placeholders,
 * section headers, empty-state items, a bottom spacer and an icon box. Each is a single stored
 * value, so callers pass the same lambda instance every time instead of building a new one. The
 * receiver type of each lambda sets where it fits: RowScope ones go into row-scoped content slots,
 * LazyItemScope ones into lazy list items, and receiver-less ones into plain slots.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.util.Money

/** Shared, state-free composable content used by the supplier screen. */
internal object ComposableSingletonsSupplierScreen {
    val addLabel: @Composable (RowScope.() -> Unit) = { Text("+ Add") }
    val compactSearchLabel: @Composable (() -> Unit) = { Text("Search suppliers") }
    val compactSearchPlaceholder: @Composable (() -> Unit) = { Text("Name, phone or email") }
    val refreshLabel: @Composable (RowScope.() -> Unit) = { Text("Refresh") }
    /**
     * Both render the same text, but they are separate values, so changing one leaves the other as
     * it is.
     */
    val addNotesLabel: @Composable (() -> Unit) = { Text("Notes") }
    val editNotesLabel: @Composable (() -> Unit) = { Text("Notes") }
    /**
     * The icon has a null contentDescription, so accessibility services skip it and read only the
     * text, which has an 8dp start padding to separate it from the icon.
     */
    val editDetailsLabel: @Composable (RowScope.() -> Unit) = {
        Icon(painter = painterResource(R.drawable.ic_pos_edit), contentDescription = null)
        Text("Edit supplier details", modifier = Modifier.padding(start = 8.dp))
    }
    /**
     * The text's start padding is 7dp, one less than in editDetailsLabel.
     */
    val receiveLabel: @Composable (RowScope.() -> Unit) = {
        Icon(painter = painterResource(R.drawable.ic_pos_inventory), contentDescription = null)
        Text("Receive", modifier = Modifier.padding(start = 7.dp))
    }
    val amountPaidLabel: @Composable (() -> Unit) = { Text("Amount paid") }
    /**
     * Money.inputPrefix() runs each time this lambda composes, not once when the object is
     * created.
     */
    val currencyPrefix: @Composable (() -> Unit) = { Text(Money.inputPrefix()) }
    val fullAmountLabel: @Composable (RowScope.() -> Unit) = { Text("Full") }
    val referenceLabel: @Composable (() -> Unit) = { Text("Reference") }
    val referencePlaceholder: @Composable (() -> Unit) = { Text("Optional receipt / transaction reference") }
    val noteLabel: @Composable (() -> Unit) = { Text("Note") }
    val purchaseHistoryTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text("Purchase history", modifier = Modifier.padding(top = 4.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Stock receipts are kept separately from supplier payments.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val noStockPurchasesItem: @Composable (LazyItemScope.() -> Unit) = { EmptyCard("No stock purchases from this supplier yet.") }
    val supplierAccountTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text("Supplier account", modifier = Modifier.padding(top = 6.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Purchases increase what we owe; payments reduce it and settle the oldest payable first.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val noAccountActivityItem: @Composable (LazyItemScope.() -> Unit) = { EmptyCard("No supplier account activity yet.") }
    /**
     * Adds 20dp of empty space, with nothing else drawn.
     */
    val detailBottomSpacer: @Composable (LazyItemScope.() -> Unit) = { Spacer(Modifier.height(20.dp)) }
    /**
     * No size is set, so the box is the icon's size plus 9dp on every side; a 24dp icon gives a
     * 42dp box.
     */
    val purchaseIconBox: @Composable (() -> Unit) = {
        Box(Modifier.padding(9.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_receipt), contentDescription = null)
        }
    }
}
