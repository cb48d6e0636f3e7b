/*
 * Reads and writes a business's products. setProductActive and updateNativePackPrices each reload
 * the row inside a transaction and compare it with the caller's copy using equals. Each one throws
 * on any mismatch, so callers must pass the row exactly as they last read it. Lookup by barcode,
 * the import listing and search return only active products tracked as PACK.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.ProductEntity

@Dao
interface ProductDao {

    @Query("SELECT * FROM products WHERE businessId = :businessId AND isActive = 1 ORDER BY drugName ASC")
    suspend fun getActiveProducts(businessId: String): List<ProductEntity>

    @Query("SELECT * FROM products WHERE id = :productId")
    suspend fun getById(productId: String): ProductEntity?

    @Query("SELECT * FROM products WHERE businessId = :businessId AND barcode = :barcode AND isActive = 1 AND trackingMode = 'PACK' LIMIT 1")
    suspend fun getByBarcode(businessId: String, barcode: String): ProductEntity?

    @Query(
        """
        SELECT * FROM products
        WHERE businessId = :businessId
          AND messageArgsJson LIKE '%"packsPerCarton":%'
          AND isActive = 1
          AND trackingMode = 'PACK'
        ORDER BY drugName ASC
        """
    )
    /**
     * This is a substring test on the JSON text for the packsPerCarton key, not a parse of the
     * JSON.
     */
    suspend fun productsForImport(businessId: String): List<ProductEntity>

    /**
     * Unlike getByBarcode, this does not filter on isActive or trackingMode, so archived products
     * match too.
     */
    @Query("SELECT * FROM products WHERE businessId = :businessId AND sku = :sku LIMIT 1")
    suspend fun getBySku(businessId: String, sku: String): ProductEntity?

    @Query(
        """
        SELECT * FROM products
        WHERE businessId = :businessId
          AND (batchNumber LIKE '%' || :query || '%'
            OR drugName LIKE '%' || :query || '%'
            OR genericName LIKE '%' || :query || '%'
            OR brandName LIKE '%' || :query || '%'
            OR barcode LIKE '%' || :query || '%')
          AND isActive = 1
          AND trackingMode = 'PACK'
        LIMIT :limit
        """
    )
    /**
     * The query is wrapped in % on both sides, so it matches anywhere in any of the five columns,
     * and any % or _ in it acts as a wildcard. limit defaults to 50.
     */
    suspend fun search(businessId: String, query: String, limit: Int = 50): List<ProductEntity>

    @Query(
        """
        SELECT p.id FROM products p
        WHERE p.businessId = :businessId
          AND (
            CASE
                WHEN p.messageArgsJson LIKE '%"trackInventory":true%' THEN 0
                ELSE (
                    SELECT COUNT(*) FROM legacy_stock_lots l
                    WHERE l.productId = p.id AND l.isActive = 1 AND l.quantity > 0
                )
                + COALESCE((
                    SELECT SUM(m.quantity)
                    FROM inventory_movements m
                    WHERE m.productId = p.id
                ), p.quantityOnHand)
            END
          ) <> 0
        """
    )
    /**
     * A product whose messageArgsJson contains "trackInventory":true scores 0 and is never
     * returned. For any other product, the score is its count of active legacy lots with positive
     * quantity plus the unsigned sum of its movement quantities, or its own quantityOnHand when it
     * has no movements. Any nonzero score returns the id. For example, 2 lots and movements
     * summing to -2 give 0, so that product is left out.
     */
    suspend fun getUntrackedProductIds(businessId: String): List<String>

    /**
     * REPLACE deletes and reinserts on a key clash, so insert also overwrites an existing product.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: ProductEntity)

    @Update
    suspend fun update(product: ProductEntity)

    @androidx.room.Transaction
    suspend fun setProductActive(
        expected: ProductEntity,
        active: Boolean,
        now: Long,
        audit: AuditLogEntity,
    ) {
        // A deleted product reloads as null, so it also fails the comparison. The throw rolls back
        // the transaction before anything is written.
        val current = getById(expected.id)
        if (current != expected) {
            throw IllegalStateException(
                "Product changed. Refresh inventory before archiving or reactivating."
            )
        }
        // The write starts from expected rather than current, marks the row PENDING and stamps it
        // with now.
        update(
            expected.copy(
                isActive = active,
                updatedAt = now,
                syncState = "PENDING",
            )
        )
        // The audit row is written in the same transaction. IGNORE skips it if its key already
        // exists, and the product update still stands.
        insertStateAudit(audit)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertStateAudit(audit: AuditLogEntity)

    @androidx.room.Transaction
    suspend fun updateNativePackPrices(
        expected: ProductEntity,
        updated: ProductEntity,
    ) {
        val current = getById(expected.id)
        if (current != expected) {
            throw IllegalStateException(
                "Product changed while approving prices. Reload and review."
            )
        }
        // updated is written exactly as given. updatedAt and syncState are not adjusted here.
        update(updated)
    }
}
