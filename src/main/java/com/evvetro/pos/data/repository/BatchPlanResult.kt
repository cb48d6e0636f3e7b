/*
 * A closed result type: either Success, with allocation entities, batch quantity changes and
 * optional batch entities, or Error with a message string.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.dao.BatchQuantityChange
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity

internal sealed interface BatchPlanResult {
    /**
     * batches defaults to an empty list, so a caller may leave it out.
     */
    data class Success(
        val allocations: List<SaleItemBatchAllocationEntity>,
        val consumption: List<BatchQuantityChange>,
        val batches: List<StockBatchEntity> = emptyList(),
    ) : BatchPlanResult

    data class Error(val message: String) : BatchPlanResult
}
