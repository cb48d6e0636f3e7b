/*
 * Holds the reports screen's fixed composable content as lambdas in one object, so each piece is
 * created once and the same instance is handed to every caller. The screen passes them into slots:
 * plain lambdas for icons and single texts, and RowScope lambdas for button contents and table
 * header rows. No lambda reads state or parameters, so each one's output depends only on drawable
 * resources and literal strings. Each header lambda emits one ReportTableCell per column, and the
 * call order sets the left-to-right column order.
 */
package com.evvetro.pos.ui.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvetro.pos.R

/**
 * Shared, capture-free composable content used by the reports screen.
 */
internal object `ComposableSingletons$ReportsScreenKt` {

    /**
     * The only icon here with a content description, so accessibility services can announce it
     * when it stands alone. Every other icon in this object passes null, which marks it as
     * decorative and leaves the meaning to nearby text or the enclosing control.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_pos_refresh), contentDescription = "Refresh reports")
    }

    /**
     * Lays out the icon, a 6dp gap and then the label inside the caller's row. The icon is set to
     * 18dp instead of Material 3's default 24dp so it sits in line with the text.
     */
    internal val shareLabel: @Composable RowScope.() -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_pos_share), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Share")
    }

    /**
     * Renders exactly what shareLabel does, but it is a separate lambda object, so a slot given
     * this one does not share identity with one given shareLabel.
     */
    internal val shareLabelCopy: @Composable RowScope.() -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_pos_share), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Share")
    }

    /**
     * The 38dp box centres the 20dp icon and leaves 9dp on each side ((38 − 20) / 2), which gives
     * the icon a fixed square footprint.
     */
    internal val trendIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_trend), contentDescription = null, modifier = Modifier.size(20.dp))
        }
    }

    /**
     * Sets no style, so the text takes LocalTextStyle as provided by whichever slot renders it.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(text = "Search report details")
    }

    /**
     * Has no size modifier, so the icon uses Material 3's default 24dp. Its null description
     * leaves the meaning to the accompanying text.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_pos_search), contentDescription = null)
    }

    /**
     * Uses a smaller frame than the section icons: 34dp around an 18dp icon leaves 8dp per side.
     */
    internal val filterIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(34.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_filter), contentDescription = null, modifier = Modifier.size(18.dp))
        }
    }

    /**
     * Follows the same icon, gap and text pattern as shareLabel, but the close icon is 17dp, 1dp
     * smaller than the share icon.
     */
    internal val clearFiltersLabel: @Composable RowScope.() -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_pos_close), contentDescription = null, modifier = Modifier.size(17.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Clear filters")
    }

    // Header row of the sales table
    internal val transactionsHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Receipt No.", 1.4f, true)
        ReportTableCell("Cashier", 1.3f, true)
        ReportTableCell("Payment", 1.1f, true)
        ReportTableCell("Items", 0.7f, true)
        ReportTableCell("Total", 1.0f, true)
        ReportTableCell("Status", 1.1f, true)
        ReportTableCell("Date", 1.4f, true)
    }

    /**
     * This is the largest frame in this object: 40dp around a 20dp icon leaves 10dp on each side.
     */
    internal val receiptIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_receipt), contentDescription = null, modifier = Modifier.size(20.dp))
        }
    }

    // Header row of the product performance table
    internal val itemPerformanceHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Product", 1.6f, true)
        ReportTableCell("SKU", 1.0f, true)
        ReportTableCell("Qty Sold", 0.8f, true)
        ReportTableCell("Avg Sell", 1.0f, true)
        ReportTableCell("Revenue", 1.0f, true)
        ReportTableCell("Cost", 1.0f, true)
        ReportTableCell("Profit", 1.0f, true)
        ReportTableCell("Margin %", 0.8f, true)
    }

    /**
     * A 19dp icon in a 38dp box leaves 9.5dp per side. The paymentsIcon and expensesIcon lambdas
     * repeat the same 38/19 pair.
     */
    internal val inventoryIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_inventory), contentDescription = null, modifier = Modifier.size(19.dp))
        }
    }

    // Header row of the inventory table
    internal val inventoryHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Product", 1.6f, true)
        ReportTableCell("SKU", 1.0f, true)
        ReportTableCell("Category", 1.1f, true)
        ReportTableCell("Qty", 0.8f, true)
        ReportTableCell("Status", 1.0f, true)
        ReportTableCell("Cost Value", 1.0f, true)
        ReportTableCell("Retail Value", 1.0f, true)
    }

    // Header row of the customer credit table
    internal val creditHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Customer", 1.5f, true)
        ReportTableCell("Phone", 1.1f, true)
        ReportTableCell("Credit Issued", 1.0f, true)
        ReportTableCell("Collections", 1.0f, true)
        ReportTableCell("Outstanding", 1.0f, true)
        ReportTableCell("Limit", 1.0f, true)
        ReportTableCell("Available", 1.0f, true)
    }

    // Header row of the supplier table
    internal val suppliersHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Supplier", 1.7f, true)
        ReportTableCell("Receipts", 0.8f, true)
        ReportTableCell("Purchases", 1.1f, true)
        ReportTableCell("Payments", 1.1f, true)
        ReportTableCell("Outstanding", 1.1f, true)
        ReportTableCell("Status", 0.9f, true)
    }

    // Header row of the returns table
    internal val returnsHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Return No.", 1.2f, true)
        ReportTableCell("Sale", 1.2f, true)
        ReportTableCell("Type", 0.9f, true)
        ReportTableCell("Method", 1.0f, true)
        ReportTableCell("Items", 0.7f, true)
        ReportTableCell("Return Value", 1.0f, true)
        ReportTableCell("Debt Reversal", 1.0f, true)
        ReportTableCell("Refunded", 1.0f, true)
        ReportTableCell("Store Credit", 1.0f, true)
        ReportTableCell("Status", 0.9f, true)
        ReportTableCell("Date", 1.2f, true)
    }

    // Header row of the payments table
    internal val paymentSummaryHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Type", 1.4f, true)
        ReportTableCell("Method", 1.2f, true)
        ReportTableCell("Transactions", 0.8f, true)
        ReportTableCell("Total", 1.0f, true)
    }

    /**
     * Uses the same 38dp frame and 19dp icon as inventoryIcon and differs only in the drawable.
     */
    internal val paymentsIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_payments), contentDescription = null, modifier = Modifier.size(19.dp))
        }
    }

    // Header row of the expenses table
    internal val expensesHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Date", 1.2f, true)
        ReportTableCell("Category", 1.2f, true)
        ReportTableCell("Payment", 1.0f, true)
        ReportTableCell("Reference", 1.0f, true)
        ReportTableCell("Amount", 1.0f, true)
        ReportTableCell("Status", 0.9f, true)
        ReportTableCell("Created By", 1.1f, true)
        ReportTableCell("Note", 1.6f, true)
    }

    /**
     * Sized like inventoryIcon and paymentsIcon, so resizing one of the three without the others
     * makes those section icons uneven.
     */
    internal val expensesIcon: @Composable () -> Unit = {
        Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
            Icon(painter = painterResource(R.drawable.ic_pos_expenses), contentDescription = null, modifier = Modifier.size(19.dp))
        }
    }

    // Header row of the profit breakdown table
    internal val profitBreakdownHeader: @Composable RowScope.() -> Unit = {
        ReportTableCell("Line", 1.4f, true)
        ReportTableCell("Amount", 1.0f, true)
        ReportTableCell("Margin", 0.8f, true)
        ReportTableCell("Explanation", 2.2f, true)
    }

    /**
     * The RowScope receiver lets this be passed straight into Row-scoped content slots such as a
     * button's, even though the body uses nothing from the scope.
     */
    internal val previousLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Previous")
    }

    /**
     * Has the same receiver shape as previousLabel, so both can fill matching slots.
     */
    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Next")
    }

    /**
     * Produces the same output as previousLabel but is kept as its own lambda instance.
     */
    internal val previousLabelCopy: @Composable RowScope.() -> Unit = {
        Text(text = "Previous")
    }

    /**
     * Produces the same output as nextLabel but is kept as its own lambda instance.
     */
    internal val nextLabelCopy: @Composable RowScope.() -> Unit = {
        Text(text = "Next")
    }
}
