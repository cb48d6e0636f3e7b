/*
 * Holds the screen's fixed-text Compose lambdas as object properties, so each caller reuses the
 * same instance.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas holding the fixed labels of the stock transfers screen.
internal object `ComposableSingletons$StockTransfersViewKt` {

    /**
     * The RowScope receiver makes this fit Row-based slots such as a Material3 Button's content;
     * the body ignores the receiver.
     */
    val backLabel: @Composable RowScope.() -> Unit = { Text("Back") }

    val refreshLabel: @Composable RowScope.() -> Unit = { Text("Refresh") }

    /**
     * No receiver, so it fits plain slots such as a text field's label.
     */
    val qtyBaseLabel: @Composable () -> Unit = { Text("Qty (base)") }

    val addLabel: @Composable RowScope.() -> Unit = { Text("Add") }

    val removeLabel: @Composable RowScope.() -> Unit = { Text("Remove") }

    val transferNoteLabel: @Composable () -> Unit = { Text("Transfer note (optional)") }

    val searchTransfersLabel: @Composable () -> Unit = { Text("Search transfers") }

    val receiveLabel: @Composable RowScope.() -> Unit = { Text("Receive") }
}
