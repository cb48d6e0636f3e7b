/*
 * Draws the KPI at the given index of a lazy list as a SummaryCard. Its label, value, hint and
 * icon are passed through, and the card has a fixed width.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CustomerSummaryItemContent(
    val items: List<Kpi>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val kpi = items[index]
        com.evvetro.pos.ui.customers.SummaryCard(kpi.label, kpi.value, kpi.hint, kpi.iconRes, Modifier.width(176.dp))
    }
}
