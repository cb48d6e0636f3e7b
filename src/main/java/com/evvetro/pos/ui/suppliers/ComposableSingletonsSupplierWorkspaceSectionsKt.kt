/*
 * Holds fixed pieces of composable UI for the supplier workspace as values of one object: icons,
 * field labels and placeholders, pager labels, table headers, section titles, empty-state rows,
 * spacers and button contents. Each value is initialized once with the object, so every caller
 * reuses the same lambda instance and no state is shared or mutated. The receiver type of each
 * lambda decides where it can be invoked: plain slots, `RowScope` content such as button bodies,
 * or `LazyItemScope` items inside a lazy list.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

/** Static composable content shared by the supplier workspace sections. */
internal object `ComposableSingletons$SupplierWorkspaceSectionsKt` {
  /**
   * This icon carries a content description because it is the only content of its control, so
   * screen readers need the label.
   */
  internal val refreshSuppliersIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_refresh), "Refresh suppliers")
  }

  internal val addSupplierIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_add), "Add supplier")
  }

  internal val searchSuppliersLabel: @Composable () -> Unit = {
    Text(text = "Search suppliers")
  }

  internal val supplierSearchPlaceholder: @Composable () -> Unit = {
    Text(text = "Name, phone, email, address, contact or note")
  }

  /**
   * A null content description marks the icon as decorative, so accessibility services skip it and
   * announce the field's label instead.
   */
  internal val supplierSearchIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_search), null)
  }

  internal val clearSupplierSearchIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_close), "Clear search")
  }

  /**
   * The `RowScope` receiver means this label can only be invoked where a row scope is available,
   * such as a button's content slot.
   */
  internal val previousPageLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Previous")
  }

  internal val nextPageLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Next")
  }

  /**
   * The 40dp box centers a 21dp icon, which leaves 9.5dp of space on each side.
   */
  internal val supplierIconBox: @Composable () -> Unit = {
    Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
      Icon(painterResource(R.drawable.ic_pos_suppliers), null, Modifier.size(21.dp))
    }
  }

  /**
   * The column labels here stay fixed while row contents change.
   */
  internal val supplierTableHeader: @Composable () -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)) {
      TableCell("Supplier", 2.2f, true)
      TableCell("Phone", 1.3f, true)
      TableCell("Email", 1.8f, true)
      TableCell("Status", 1.0f, true)
      // Only this last cell passes `Alignment.CenterEnd`. The cells before it fall back to
      // `TableCell`'s default for that parameter.
      TableCell("Balance", 1.2f, true, Alignment.CenterEnd)
    }
  }

  /**
   * The 8dp start padding on the text separates it from the icon placed before it in the same row.
   */
  internal val startReceivingContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_inventory), null)
    Text(text = "Start receiving", modifier = Modifier.padding(start = 8.dp))
  }

  internal val searchReceiptsLabel: @Composable () -> Unit = {
    Text(text = "Search receipts")
  }

  internal val receiptSearchPlaceholder: @Composable () -> Unit = {
    Text(text = "Receipt, invoice or supplier")
  }

  internal val receiptSearchIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_search), null)
  }

  internal val clearReceiptSearchIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_close), "Clear search")
  }

  /**
   * This box is a smaller version of the supplier box: 34dp around an 18dp icon, leaving 8dp of
   * space on each side.
   */
  internal val receiptIconBox: @Composable () -> Unit = {
    Box(modifier = Modifier.size(34.dp), contentAlignment = Alignment.Center) {
      Icon(painterResource(R.drawable.ic_pos_receipt), null, Modifier.size(18.dp))
    }
  }

  /**
   * The receipts header uses uniform 12dp padding, while the supplier header uses 14dp horizontal
   * and 12dp vertical padding.
   */
  internal val receiptTableHeader: @Composable () -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
      TableCell("Date", 1.35f, true)
      TableCell("Receipt", 1.4f, true)
      TableCell("Invoice", 1.2f, true)
      TableCell("Supplier", 2.0f, true)
      TableCell("Payment", 1.2f, true)
      TableCell("Total", 1.2f, true, Alignment.CenterEnd)
    }
  }

  /**
   * The `LazyItemScope` receiver means these entries are meant to be emitted as individual lazy
   * list items, not called in ordinary layouts.
   */
  internal val purchaseReceiptsTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Purchase receipts",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium)
  }

  /**
   * This empty-state item names both the supplier and the period, so it belongs to a view filtered
   * on both.
   */
  internal val noPurchaseReceiptsItem: @Composable LazyItemScope.() -> Unit = {
    WorkspaceInlineEmpty("No purchase receipts for this supplier in this period.")
  }

  /**
   * The extra 6dp top padding separates this title from the receipt items listed above it.
   */
  internal val accountLedgerTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Account ledger",
        modifier = Modifier.padding(top = 6.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium)
  }

  internal val noLedgerActivityItem: @Composable LazyItemScope.() -> Unit = {
    WorkspaceInlineEmpty("No supplier ledger activity in this period.")
  }

  /**
   * This value is the same as `reportBottomSpacer` but defined separately, so changing one does
   * not change the other.
   */
  internal val ledgerBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  /**
   * This title and the other report titles pass a heading and a one-line explanation to
   * `ReportSectionTitle`.
   */
  internal val topSuppliersTitle: @Composable LazyItemScope.() -> Unit = {
    ReportSectionTitle("Top suppliers", "Supplier ranking by received stock cost.")
  }

  internal val noSupplierPurchasesItem: @Composable LazyItemScope.() -> Unit = {
    WorkspaceInlineEmpty("No supplier purchases in this period.")
  }

  internal val topProductsTitle: @Composable LazyItemScope.() -> Unit = {
    ReportSectionTitle("Top products", "Products ranked by purchase cost.")
  }

  internal val noPurchasedProductsItem: @Composable LazyItemScope.() -> Unit = {
    WorkspaceInlineEmpty("No purchased products in this period.")
  }

  internal val noPurchaseTrendItem: @Composable LazyItemScope.() -> Unit = {
    WorkspaceInlineEmpty("No purchase trend in this period.")
  }

  internal val recentReceiptsTitle: @Composable LazyItemScope.() -> Unit = {
    ReportSectionTitle("Recent receipts", "Tap a receipt to preview its full lines.")
  }

  internal val reportBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  /**
   * The text sits after the icon with 6dp start padding. `closeButtonContent` below keeps the same
   * spacing so the two buttons line up visually.
   */
  internal val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_share), null)
    Text(text = "Share", modifier = Modifier.padding(start = 6.dp))
  }

  /**
   * This reuses the close drawable from the clear-search icons, but here it has a null description
   * because the visible "Close" text labels the button.
   */
  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_close), null)
    Text(text = "Close", modifier = Modifier.padding(start = 6.dp))
  }
}
