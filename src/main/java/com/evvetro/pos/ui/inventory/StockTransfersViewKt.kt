package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas holding the fixed labels of the stock transfers screen.
internal object `ComposableSingletons$StockTransfersViewKt` {

    /**
     * The RowScope receiver fits Row-based slots such as button content, so these values cannot go
     * where a plain composable lambda is expected.
     */
    val `lambda$-26985825`: @Composable RowScope.() -> Unit = { Text("Back") }

    val `lambda$-1189191864`: @Composable RowScope.() -> Unit = { Text("Refresh") }

    /**
     * With no receiver, this fits slots like a text field label or placeholder.
     */
    val `lambda$-605675761`: @Composable () -> Unit = { Text("Qty (base)") }

    val `lambda$-342475081`: @Composable RowScope.() -> Unit = { Text("Add") }

    val `lambda$-427401155`: @Composable RowScope.() -> Unit = { Text("Remove") }

    val `lambda$-1381983885`: @Composable () -> Unit = { Text("Transfer note (optional)") }

    val `lambda$-800005024`: @Composable () -> Unit = { Text("Search transfers") }

    val `lambda$855642927`: @Composable RowScope.() -> Unit = { Text("Receive") }
}
