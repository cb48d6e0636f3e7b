/*
 * Read-only Room queries over the sales, sale_items and sale_payments tables; every method is a
 * suspend SELECT. Most are scoped by business_id, but getById, getItemsForSale and
 * getPaymentsForSale match on an id alone. Some exclude rows with is_deleted = 1 and others return
 * them, so picking a lookup also decides whether deleted sales are seen.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.model.SaleHistoryRow

@Dao
interface SaleDao {

    /**
     * Each alias matches a SaleHistoryRow property name, which is how Room fills the row, so
     * renaming a property needs the alias changed too; deleted sales are not filtered out here.
     */
    @Query(
        """
        SELECT id AS id,
            sale_number AS saleNumber,
            total AS total,
            current_balance AS currentBalance,
            payment_method AS paymentMethod
        FROM sales
        WHERE business_id = :businessId
        ORDER BY sale_number DESC
        LIMIT :limit
        """
    )
    suspend fun getHistoryRows(businessId: String, limit: Int = 5_000): List<SaleHistoryRow>

    /**
     * The window is half-open on updated_at, so for [0,100) and [100,200) a row stamped 100 falls
     * only in the second; results are sorted by created_at, not by the filter column.
     */
    @Query("SELECT * FROM sales WHERE business_id = :businessId AND updated_at >= :startInclusive AND updated_at < :endExclusive ORDER BY created_at DESC")
    suspend fun getSalesInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<SaleEntity>

    /**
     * Items are windowed by their own updated_at, not their sale's, so an item can come back
     * without its sale in the same window.
     */
    @Query("SELECT * FROM sale_items WHERE business_id = :businessId AND updated_at >= :startInclusive AND updated_at < :endExclusive")
    suspend fun getSaleItemsInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<SaleItemEntity>

    @Query("SELECT * FROM sale_payments WHERE business_id = :businessId AND updated_at >= :startInclusive AND updated_at < :endExclusive")
    suspend fun getPaymentsInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<SalePaymentEntity>

    @Query("SELECT * FROM sales WHERE business_id = :businessId ORDER BY created_at DESC LIMIT :limit")
    suspend fun getRecentSales(businessId: String, limit: Int = 25): List<SaleEntity>

    @Query("SELECT * FROM sales WHERE business_id = :businessId ORDER BY created_at DESC")
    suspend fun getAllSales(businessId: String): List<SaleEntity>

    @Query("SELECT * FROM sale_items WHERE business_id = :businessId")
    suspend fun getAllSaleItems(businessId: String): List<SaleItemEntity>

    @Query("SELECT * FROM sale_payments WHERE business_id = :businessId")
    suspend fun getAllPayments(businessId: String): List<SalePaymentEntity>

    /**
     * No business or deletion filter, unlike getVisibleById below.
     */
    @Query("SELECT * FROM sales WHERE id = :saleId LIMIT 1")
    suspend fun getById(saleId: String): SaleEntity?

    @Query("SELECT * FROM sales WHERE business_id = :businessId AND id = :saleId AND is_deleted = 0 LIMIT 1")
    suspend fun getVisibleById(businessId: String, saleId: String): SaleEntity?

    @Query("SELECT * FROM sales WHERE business_id = :businessId AND id = :saleId LIMIT 1")
    suspend fun getOperationalById(businessId: String, saleId: String): SaleEntity?

    @Query("SELECT * FROM sales WHERE business_id = :businessId AND sale_number = :saleNumber AND is_deleted = 0 LIMIT 1")
    suspend fun getBySaleNumber(businessId: String, saleNumber: String): SaleEntity?

    @Query("SELECT * FROM sale_items WHERE sale_id = :saleId")
    suspend fun getItemsForSale(saleId: String): List<SaleItemEntity>

    @Query("SELECT * FROM sale_payments WHERE sale_id = :saleId")
    suspend fun getPaymentsForSale(saleId: String): List<SalePaymentEntity>

    /**
     * Excludes deleted sales and returns the newest first, at most 100 by default.
     */
    @Query("SELECT * FROM sales WHERE business_id = :businessId AND customer_id = :customerId AND is_deleted = 0 ORDER BY created_at DESC LIMIT :limit")
    suspend fun getCustomerSales(businessId: String, customerId: String, limit: Int = 100): List<SaleEntity>

    /**
     * The query is wrapped in % for a substring match, so "12" matches sale numbers 512 and 1203;
     * % or _ typed by the user act as wildcards. COALESCE turns a null note into empty text so the
     * OR still tests the sale number.
     */
    @Query(
        """
        SELECT * FROM sales
        WHERE business_id = :businessId
          AND is_deleted = 0
          AND (
            CAST(sale_number AS TEXT) LIKE '%' || :query || '%'
             OR COALESCE(note, '') LIKE '%' || :query || '%'
          )
        ORDER BY sale_number DESC
        LIMIT :limit
        """
    )
    suspend fun searchSalesGlobal(businessId: String, query: String, limit: Int = 5): List<SaleEntity>

    /**
     * Same match as the global search but on the sale number only.
     */
    @Query(
        """
        SELECT * FROM sales
        WHERE business_id = :businessId AND is_deleted = 0 AND CAST(sale_number AS TEXT) LIKE '%' || :query || '%'
        ORDER BY sale_number DESC
        LIMIT :limit
        """
    )
    suspend fun searchSalesByNumber(businessId: String, query: String, limit: Int = 5): List<SaleEntity>
}
