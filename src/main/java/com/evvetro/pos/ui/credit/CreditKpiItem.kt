package com.evvetro.pos.ui.credit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Renders one KPI tile of the credit summary row.
internal class CreditKpiItem(
    private val items: List<Kpi>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size; the KPI's four fields go straight to CreditMetric.
        val kpi = items[index]
        CreditMetric(kpi.title, kpi.value, kpi.subtitle, kpi.iconRes)
    }
}
