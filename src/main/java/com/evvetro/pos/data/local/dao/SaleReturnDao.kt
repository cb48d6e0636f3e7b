/*
 * Declares suspend read queries for sale returns, their items and refund settlements. Queries that
 * return whole returns or settlements are scoped by business ID, while item and quantity queries
 * keyed by return or sale ID take none.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.model.ReturnedQuantityRow

interface SaleReturnDao {

    // ── Sale Returns ──────────────────────────────────────────────────────────

    suspend fun getReturnsForSale(businessId: String, saleId: String): List<SaleReturnEntity>

    /**
     * The nullable result means a lookup with no matching return yields null rather than throwing,
     * so callers must handle absence.
     */
    suspend fun getReturnById(businessId: String, returnId: String): SaleReturnEntity?

    suspend fun getOperationalReturnById(businessId: String, returnId: String): SaleReturnEntity?

    suspend fun getSettlementsForReturn(businessId: String, returnId: String): List<RefundSettlementEntity>

    suspend fun getAllReturns(businessId: String): List<SaleReturnEntity>

    /**
     * The range is half-open, so adjacent windows such as [0, 100) and [100, 200) never both
     * include the same boundary value.
     */
    suspend fun getReturnsInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<SaleReturnEntity>

    // ── Return Items ──────────────────────────────────────────────────────────

    suspend fun getReturnItemsForReturn(returnId: String): List<SaleReturnItemEntity>

    suspend fun getReturnItemsInRange(
        businessId: String,
        startInclusive: Long,
        endExclusive: Long,
    ): List<SaleReturnItemEntity>

    /**
     * Unlike the return-level queries, this takes no business ID and filters on the sale ID alone.
     */
    suspend fun getReturnItemsForSale(saleId: String): List<SaleReturnItemEntity>

    suspend fun getReturnedQuantities(saleId: String): List<ReturnedQuantityRow>
}
