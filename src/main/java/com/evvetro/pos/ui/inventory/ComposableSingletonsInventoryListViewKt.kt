/*
 * Holds fixed composable lambdas for search field slots, button content and a loading list item,
 * built once and shared through this object rather than recreated inline. Lambdas typed
 * RowScope.() -> Unit fill row-based content slots, plain () -> Unit ones fill icon or placeholder
 * slots, and the LazyItemScope one is a list item body. None takes parameters, so any content that
 * depends on data must come from elsewhere.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

/** Shared, state-free composable lambdas used by InventoryListView. */
internal object `ComposableSingletons$InventoryListViewKt` {
    /**
     * Each block is built once and reused on every composition, so it must stay free of captured
     * state.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text("Name, SKU, barcode or category")
    }

    /**
     * Gives a content description so accessibility services can name the icon, whereas the icons
     * placed beside text below pass null because their text already names the action.
     */
    internal val scanBarcodeIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_scan), "Scan barcode", modifier = Modifier.size(21.dp))
    }

    /**
     * Compact variant with a 15.dp icon, a 4.dp gap and labelMedium text. maxLines = 1 keeps the
     * label on one line in a narrow slot.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_close), null, modifier = Modifier.size(15.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "Reset", maxLines = 1, style = MaterialTheme.typography.labelMedium)
    }

    /**
     * Text-only labels like this one take the caller's default text style.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Confirm")
    }

    internal val transfersLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Transfers")
    }

    /**
     * Uses the same compact sizing as resetLabel, so the two sit evenly side by side.
     */
    internal val refreshLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_refresh), null, modifier = Modifier.size(15.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "Refresh", style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }

    /**
     * Wider form of bulkLabel, with a 7.dp gap instead of 6.dp.
     */
    internal val bulkImportLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(7.dp))
        Text(text = "Bulk import")
    }

    internal val bulkLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Bulk")
    }

    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Next")
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as an item body. It only delegates
     * to InventoryLoadingCard.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        InventoryLoadingCard()
    }

    internal val searchInventoryLabel: @Composable () -> Unit = {
        Text("Search inventory")
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_search), null, modifier = Modifier.size(20.dp))
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * Larger variant with a 16.dp icon, a 5.dp gap and default text style, unlike the 15.dp
     * labelMedium refreshLabel.
     */
    internal val emptyRefreshLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_refresh), null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Refresh")
    }

    internal val scanBarcodeLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_scan), null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(7.dp))
        Text(text = "Scan barcode")
    }

    /**
     * Matches emptyRefreshLabel's sizing rather than resetLabel's.
     */
    internal val emptyResetLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_close), null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Reset")
    }

    /**
     * Has a content description, like scanBarcodeIcon, so the icon can be announced on its own.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_close), "Clear search", modifier = Modifier.size(19.dp))
    }

    internal val previousLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Previous")
    }

    /**
     * Shorter form of scanBarcodeLabel, with a 6.dp gap instead of 7.dp.
     */
    internal val scanLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_scan), null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Scan")
    }
}
