/*
 * Emits one lazy-list item per metric, forwarding the metric's fields to DashboardCard along with
 * a shared width.
 */
package com.evvetro.pos.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// One fixed-width dashboard card per metric.
internal fun LazyListScope.homeMetricsRowItems(
    items: List<DashboardMetric>,
    cardWidth: Dp
) {
    // Arguments are passed by position, so their order must match DashboardCard's parameters, and
    // with no key argument items are identified by list position.
    items(items) { metric ->
        DashboardCard(
            metric.title,
            metric.value,
            metric.note,
            metric.iconRes,
            Modifier.width(cardWidth),
            metric.onClick
        )
    }
}
