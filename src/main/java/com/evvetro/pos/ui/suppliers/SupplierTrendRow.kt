/*
 * Renders one purchase trend entry in a lazy list as a RankingRow, labelled by its day key, with
 * its receipt count and formatted total.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.SupplierPurchaseTrend
import com.evvetro.pos.util.Money

class SupplierTrendRow(
    private val items: List<SupplierPurchaseTrend>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val trend = items[index]
        // No max is held here, so unlike the ranking rows no progress fraction is computed.
        RankingRow(
            label = trend.dayKey,
            detail = "${trend.receiptCount} receipt(s)",
            value = Money.formatMinor(trend.totalMinor)
        )
    }
}
