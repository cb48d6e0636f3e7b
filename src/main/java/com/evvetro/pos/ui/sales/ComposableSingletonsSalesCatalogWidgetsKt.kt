/*
 * Supplies fixed Compose label content for catalog controls: a plain "All" text and four
 * icon-plus-text rows that pair the grid or table drawable with the word Tiles or Table. Each
 * label is a val in a singleton object, so every caller reuses one lambda instance.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

internal object `ComposableSingletons$SalesCatalogWidgetsKt` {
    /**
     * Has no RowScope receiver, so it fits a parameterless composable slot, unlike the four icon
     * labels below.
     */
    internal val allLabel: @Composable () -> Unit = {
        Text("All")
    }

    // Button contents for switching the catalog between tile and table layouts
    internal val tilesActiveLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.ic_pos_grid),
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(5.dp))
        Text("Tiles")
    }

    /**
     * Draws the same icon, 5 dp gap and text as tableActiveLabel; only the name differs.
     */
    internal val tableOptionLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.ic_pos_table),
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(5.dp))
        Text("Table")
    }

    /**
     * Identical in content to tilesActiveLabel, both using the grid drawable at 17 dp.
     */
    internal val tilesOptionLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.ic_pos_grid),
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(5.dp))
        Text("Tiles")
    }

    internal val tableActiveLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.ic_pos_table),
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(5.dp))
        Text("Table")
    }
}
