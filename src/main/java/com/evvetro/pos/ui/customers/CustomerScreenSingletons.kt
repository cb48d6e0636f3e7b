/*
 * Fixed pieces of the customer screens' Compose UI, each stored once as a top-level lambda so
 * callers hand the same instance to buttons, text fields and lazy-list items on every
 * recomposition. The RowScope lambdas fill button rows, the LazyItemScope lambdas are list items,
 * and the plain lambdas fill labels, placeholders, icons and surfaces. Some items nest others,
 * such as the history headers placing an icon lambda inside a rounded Surface. All icons pass a
 * null content description, so accessibility services read only the neighbouring text.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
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
 * An 18dp icon followed by the label; the 7dp start padding on the Text is the only gap between
 * them, since the Row has no arrangement spacing.
 */
internal val addButtonContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_pos_add), null, Modifier.size(18.dp))
    Text("Add", Modifier.padding(start = 7.dp))
}
internal val searchPlaceholder: @Composable () -> Unit = { Text("Search name, phone, email, address or note") }
internal val searchIcon: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_pos_search), null) }
internal val previousButtonContent: @Composable RowScope.() -> Unit = { Text("Previous") }
internal val exportButtonContent: @Composable RowScope.() -> Unit = { Text("Export CSV") }
internal val nextButtonContent: @Composable RowScope.() -> Unit = { Text("Next") }
/**
 * Padding is applied before size, so the 28dp glyph occupies a 56dp box (14 + 28 + 14). The tint
 * is read from the theme each time the lambda composes, so it follows theme changes.
 */
internal val customersIcon: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_pos_customers), null, Modifier.padding(14.dp).size(28.dp), tint = MaterialTheme.colorScheme.primary) }
/**
 * Composes nothing; useful where a slot lambda is required but no content should appear.
 */
internal val placeholderContent: @Composable () -> Unit = {}
internal val notesLabel: @Composable () -> Unit = { Text("Notes") }
internal val editButtonContent: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_edit), null, Modifier.size(17.dp)); Text("Edit", Modifier.padding(start = 6.dp)) }
internal val editDetailsButtonContent: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_edit), null, Modifier.size(18.dp)); Text("Edit details", Modifier.padding(start = 7.dp)) }
/**
 * Same padding-then-size pattern as customersIcon, giving a 40dp footprint (10 + 20 + 10).
 */
internal val paymentsIcon: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_pos_payments), null, Modifier.padding(10.dp).size(20.dp), tint = MaterialTheme.colorScheme.primary) }
internal val amountPaidLabel: @Composable () -> Unit = { Text("Amount paid") }
internal val noteLabel: @Composable () -> Unit = { Text("Note (optional)") }
internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_close), null, Modifier.size(17.dp)); Text("Cancel", Modifier.padding(start = 6.dp)) }
/**
 * Bold label and a wider 8dp gap than the other buttons.
 */
internal val recordPaymentButtonContent: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_payments), null, Modifier.size(19.dp)); Text("Record payment", Modifier.padding(start = 8.dp), fontWeight = FontWeight.Bold) }
/**
 * The Surface content refers to salesIconContent, declared further down. The property is read only
 * when this lambda runs during composition, after all top-level values are initialized, so the
 * order is safe. Reading it in an initializer outside the lambda would not be.
 */
internal val salesHistoryHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primaryContainer, content = salesIconContent)
        Column(Modifier.padding(start = 10.dp)) {
            Text("Sales history", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("Completed and returned sales linked to this customer.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
/**
 * 9 + 20 + 9 gives a 38dp square, clipped by the 12dp rounded primaryContainer Surface in the
 * sales header.
 */
internal val salesIconContent: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_pos_sales), null, Modifier.padding(9.dp).size(20.dp), tint = MaterialTheme.colorScheme.primary) }
internal val noSalesText: @Composable LazyItemScope.() -> Unit = { Text("No linked sales yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
internal val itemDivider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }
/**
 * Mirrors the sales header layout, using historyIconContent in place of the sales icon.
 */
internal val accountHistoryHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primaryContainer, content = historyIconContent)
        Column(Modifier.padding(start = 10.dp)) {
            Text("Account history", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("Credit sales increase the balance; payments reduce it.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
internal val historyIconContent: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_pos_history), null, Modifier.padding(9.dp).size(20.dp), tint = MaterialTheme.colorScheme.primary) }
/**
 * The history icon shown again at 26dp above a centred message, with 18dp padding on every side of
 * the full-width column.
 */
internal val noActivityContent: @Composable () -> Unit = { Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(painterResource(R.drawable.ic_pos_history), null, Modifier.size(26.dp)); Text("No account activity in this period.", Modifier.padding(top = 8.dp), fontWeight = FontWeight.SemiBold) } }
/**
 * Wraps noActivityContent in an 18dp rounded surfaceVariant card, used as the empty state of the
 * account history list.
 */
internal val noAccountActivityItem: @Composable LazyItemScope.() -> Unit = { Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant, content = noActivityContent) }
internal val spacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(20.dp)) }
