/*
 * Holds fixed pieces of UI for the bulk product import screen as composable lambdas stored in the
 * vals of one object, so each lambda is built once and handed on by reference as the content of a
 * label, placeholder, icon or button. The lambdas share no state. Each one reads colors and
 * typography from MaterialTheme only when it is invoked inside a composition. csvImportHeader
 * reuses csvBadgeIcon as its tile, and the RowScope labels all pair an 18dp icon, a 7dp spacer and
 * a text.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

/**
 * The object's vals are set up when the object is first used, and each later read returns that
 * same lambda instance.
 */
internal object `ComposableSingletons$BulkAddProductsViewKt` {

    internal val openingStockReasonLabel: @Composable () -> Unit = {
        Text("Reason for opening stock")
    }

    internal val approverUsernameLabel: @Composable () -> Unit = {
        Text("Approver username (when required)")
    }

    /**
     * The text only tells the user these fields are sometimes needed; this lambda does not decide
     * when approval applies.
     */
    internal val approverPasswordLabel: @Composable () -> Unit = {
        Text("Approver password / PIN (when required)")
    }

    /**
     * 9dp padding on each side of a 22dp icon gives a 40dp square inside its Surface. A null
     * contentDescription marks the icon as decorative for accessibility.
     */
    internal val csvBadgeIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), contentDescription = null, modifier = Modifier.padding(9.dp).size(22.dp), tint = MaterialTheme.colorScheme.primary)
    }

    /**
     * The ColumnScope receiver lets this be passed as content to a Column-based container.
     */
    internal val csvImportHeader: @Composable ColumnScope.() -> Unit = {
        Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.secondaryContainer, content = csvBadgeIcon)
            // weight(1f) gives the text column whatever width the badge leaves, so the long
            // description wraps instead of widening the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text("Desktop-compatible CSV import", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("Load or paste CSV, validate every row first, then import. Piece / Pack / Box rules, opening stock, batches and expiry are checked before anything is committed.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    /**
     * The RowScope receiver fits button content slots, which lay their children out in a row.
     */
    internal val loadCsvLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Load CSV")
    }

    internal val templateLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_save), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Template")
    }

    internal val loadSampleLayoutLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_add), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Load sample layout")
    }

    /**
     * This renders the same icon and text as loadCsvLabel but is a separate value.
     */
    internal val loadCsvCompactLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Load CSV")
    }

    internal val saveTemplateLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_save), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Save template")
    }

    internal val useSampleLabel: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_add), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(7.dp))
        Text("Use sample")
    }

    internal val csvDataLabel: @Composable () -> Unit = {
        Text("CSV data")
    }

    internal val pasteCsvPlaceholder: @Composable () -> Unit = {
        Text("Paste CSV here, or tap Load CSV")
    }

    /**
     * No tint is given, so the icon takes the current content color of wherever it is placed.
     */
    internal val csvIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_pos_csv), contentDescription = null, modifier = Modifier.size(20.dp))
    }
}
