/*
 * Renders one supplier purchase ranking in a lazy list: it looks up the item by index, then passes
 * its name, receipt count, last received date, formatted total and a progress fraction to
 * RankingProgressRow.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.SupplierPurchaseRanking
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.Money

class SupplierRankingRow(
    private val items: List<SupplierPurchaseRanking>,
    private val max: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ranking = items[index]
        // Progress is this total divided by max as floats, so 2500 against a max of 10000 gives
        // 0.25.
        RankingProgressRow(
            label = ranking.name,
            detail = "${ranking.receiptCount} receipt(s) • Last ${BusinessFormatting.formatDate(ranking.lastReceivedAt)}",
            value = Money.formatMinor(ranking.totalMinor),
            progress = ranking.totalMinor.toFloat() / max.toFloat()
        )
    }
}
