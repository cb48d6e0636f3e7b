/*
 * Renders one product ranking in a lazy list: it looks up the item by index, then passes its name,
 * quantity and receipt count, formatted total and a progress fraction to RankingProgressRow.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.SupplierProductRanking
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.Numbers

class SupplierProductRankingRow(
    private val items: List<SupplierProductRanking>,
    private val max: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ranking = items[index]
        // Progress is this total divided by max as floats, so 2500 against a max of 10000 gives
        // 0.25.
        RankingProgressRow(
            label = ranking.name,
            detail = "${Numbers.formatQuantity(ranking.quantity)} base units • ${ranking.receiptCount} receipt(s)",
            value = Money.formatMinor(ranking.totalMinor),
            progress = ranking.totalMinor.toFloat() / max.toFloat()
        )
    }
}
