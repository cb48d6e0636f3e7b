/*
 * Appends and reads inventory movements and builds stock views of products. getQuantityOnHand sums
 * the movement ledger with signed quantities. The product listing and stock queries instead take
 * the quantity from operational_inventory_state and show 0 when a product has no state row. The
 * three InventoryProductRow queries share one projection and one default-branch choice, and differ
 * only in their filter and sort order.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.model.InventoryProductRow
import com.evvetro.pos.data.local.model.ProductStockRow

@Dao
interface InventoryMovementDao {

    @Query("SELECT * FROM inventory_movements WHERE id = :movementId")
    suspend fun getById(movementId: String): InventoryMovementEntity?

    @Query("SELECT * FROM inventory_movements WHERE productId = :productId ORDER BY createdAt DESC")
    suspend fun getForProduct(productId: String): List<InventoryMovementEntity>

    /**
     * IGNORE silently drops a movement whose key already exists, so inserting the same movement
     * again does not add it to the sums twice.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(movement: InventoryMovementEntity)

    /**
     * SALE, VENDOR_RETURN, DAMAGED_WRITE_OFF and STAFF_USE subtract, and every other type adds.
     * For example, a receipt of 10 and a SALE of 3 give 7. COALESCE returns 0 when there are no
     * movements, because SUM over no rows is NULL.
     */
    @Query(
        """
        SELECT COALESCE(
            SUM(
                CASE type
                    WHEN 'SALE' THEN -quantity
                    WHEN 'VENDOR_RETURN' THEN -quantity
                    WHEN 'DAMAGED_WRITE_OFF' THEN -quantity
                    WHEN 'STAFF_USE' THEN -quantity
                    ELSE quantity
                END
            ),
            0
        ) FROM inventory_movements WHERE productId = :productId
        """
    )
    suspend fun getQuantityOnHand(productId: String): Double

    /**
     * Returns null when the business and product have no state row, whereas the listing queries
     * show 0 in that case.
     */
    @Query("SELECT qtyBase FROM operational_inventory_state WHERE businessId = :businessId AND productId = :productId LIMIT 1")
    suspend fun getOperationalQuantityOnHand(businessId: String, productId: String): Double?

    @Query(
        """
        SELECT p.id AS productId, p.sku, p.barcode, p.drugName, p.brandName, p.genericName, p.strength, p.form,
               COALESCE(s.qtyBase, 0) AS quantityOnHand,
               CASE WHEN COALESCE(s.qtyBase, 0) <> 0 THEN 1 ELSE 0 END AS legacyMovementQuantityOverride,
               COALESCE(s.countApprovalMode, 'MANAGER_OWNER') AS allowUnapprovedOverride,
               n.unitCostMinor AS nativeUnitCostMinor,
               n.sellingPriceMinor AS nativeSellingPriceMinor,
               p.reorderLevel,
               default_branch.id AS branchId
        FROM products p
        CROSS JOIN (SELECT id, 0 AS sortOrder FROM branches WHERE businessId = :businessId AND isDefault = 1 AND isActive = 1 UNION ALL SELECT id, 1 FROM branches WHERE businessId = :businessId AND isActive = 1 ORDER BY sortOrder, id LIMIT 1) default_branch
        LEFT JOIN operational_inventory_state s ON s.businessId = p.businessId AND s.productId = p.id
        LEFT JOIN branch_product_inventory n ON n.businessId = p.businessId AND n.branchId = default_branch.id AND n.productId = p.id
        WHERE p.id = :productId AND p.businessId = :businessId AND p.isActive = 1
        LIMIT 1
        """
    )
    /**
     * default_branch takes the active branch flagged as default, or else the active branch with
     * the lowest id. The ORDER BY and LIMIT 1 apply to the whole UNION, so exactly one branch is
     * kept. With no active branch the cross join yields no rows and the result is null. Prices
     * come from that branch's branch_product_inventory row and are null if it has none.
     * legacyMovementQuantityOverride is 1 whenever the state quantity is nonzero, and
     * allowUnapprovedOverride carries countApprovalMode, defaulting to 'MANAGER_OWNER'.
     */
    suspend fun getInventoryProduct(businessId: String, productId: String): InventoryProductRow?

    @Query("SELECT id FROM branches WHERE businessId = :businessId AND isDefault = 1 AND isActive = 1 ORDER BY id LIMIT 1")
    suspend fun getOperationalBranchId(businessId: String): String?

    @Query(
        """
        SELECT p.id AS productId, p.sku, p.barcode, p.drugName, p.brandName, p.genericName, p.strength, p.form,
               COALESCE(s.qtyBase, 0) AS quantityOnHand,
               CASE WHEN COALESCE(s.qtyBase, 0) <> 0 THEN 1 ELSE 0 END AS legacyMovementQuantityOverride,
               COALESCE(s.countApprovalMode, 'MANAGER_OWNER') AS allowUnapprovedOverride,
               n.unitCostMinor AS nativeUnitCostMinor,
               n.sellingPriceMinor AS nativeSellingPriceMinor,
               p.reorderLevel,
               default_branch.id AS branchId
        FROM products p
        CROSS JOIN (SELECT id, 0 AS sortOrder FROM branches WHERE businessId = :businessId AND isDefault = 1 AND isActive = 1 UNION ALL SELECT id, 1 FROM branches WHERE businessId = :businessId AND isActive = 1 ORDER BY sortOrder, id LIMIT 1) default_branch
        LEFT JOIN operational_inventory_state s ON s.businessId = p.businessId AND s.productId = p.id
        LEFT JOIN branch_product_inventory n ON n.businessId = p.businessId AND n.branchId = default_branch.id AND n.productId = p.id
        WHERE p.businessId = :businessId
          AND (:includeArchived = 1 OR p.isActive = 1)
        ORDER BY CASE WHEN p.isActive = 1 THEN 0 ELSE 1 END, p.drugName ASC
        """
    )
    /**
     * With includeArchived false, only active products are returned. With true, active products
     * come first and then archived ones, each group sorted by drug name. A business with no active
     * branch gets an empty list.
     */
    suspend fun getInventoryProducts(businessId: String, includeArchived: Boolean = false): List<InventoryProductRow>

    @Query(
        """
        SELECT p.id AS productId, p.sku, p.barcode, p.drugName, p.brandName, p.genericName, p.strength, p.form,
               COALESCE(s.qtyBase, 0) AS quantityOnHand,
               CASE WHEN COALESCE(s.qtyBase, 0) <> 0 THEN 1 ELSE 0 END AS legacyMovementQuantityOverride,
               COALESCE(s.countApprovalMode, 'MANAGER_OWNER') AS allowUnapprovedOverride,
               n.unitCostMinor AS nativeUnitCostMinor,
               n.sellingPriceMinor AS nativeSellingPriceMinor,
               p.reorderLevel,
               default_branch.id AS branchId
        FROM products p
        CROSS JOIN (SELECT id, 0 AS sortOrder FROM branches WHERE businessId = :businessId AND isDefault = 1 AND isActive = 1 UNION ALL SELECT id, 1 FROM branches WHERE businessId = :businessId AND isActive = 1 ORDER BY sortOrder, id LIMIT 1) default_branch
        LEFT JOIN operational_inventory_state s ON s.businessId = p.businessId AND s.productId = p.id
        LEFT JOIN branch_product_inventory n ON n.businessId = p.businessId AND n.branchId = default_branch.id AND n.productId = p.id
        WHERE p.businessId = :businessId AND p.isActive = 1
        ORDER BY p.drugName ASC
        """
    )
    /**
     * Uses the same projection and branch choice as getInventoryProducts, with archived products
     * always excluded.
     */
    suspend fun getOperationalInventoryProducts(businessId: String): List<InventoryProductRow>

    @Query(
        """
        SELECT p.id AS productId, p.drugName AS productName,
               COALESCE(s.qtyBase, 0) AS quantityOnHand,
               p.reorderLevel,
               p.earliestExpiryAt AS earliestExpiry
        FROM products p
        LEFT JOIN operational_inventory_state s
            ON s.businessId = p.businessId AND s.productId = p.id
        WHERE (p.businessId = :businessId) AND p.isActive = 1 AND (
            COALESCE(s.qtyBase, 0) <= p.reorderLevel OR
            (p.earliestExpiryAt IS NOT NULL AND p.earliestExpiryAt > 0 AND
             p.earliestExpiryAt <= strftime('%s', 'now') * 1000 + 90 * 86400000)
        )
        ORDER BY
            CASE WHEN COALESCE(s.qtyBase, 0) <= p.reorderLevel THEN 0 ELSE 1 END ASC,
            CASE WHEN p.earliestExpiryAt > 0 THEN p.earliestExpiryAt ELSE 9999999999999 END ASC
        """
    )
    /**
     * A product qualifies when its quantity is at or below reorderLevel, or when earliestExpiryAt
     * is positive and within 90 days. Here strftime('%s','now') * 1000 is the current time in
     * milliseconds and 90 * 86400000 is 90 days in milliseconds. Low-stock rows sort first, then
     * by earliest expiry, and a null or non-positive expiry falls to the end through the large
     * sentinel. For example, quantity 5 with reorderLevel 10 and no expiry is included in the
     * first group.
     */
    suspend fun getLowStockProducts(businessId: String): List<ProductStockRow>

    @Query(
        """
        SELECT p.id AS productId, p.drugName AS productName,
               COALESCE(s.qtyBase, 0) AS quantityOnHand,
               p.reorderLevel,
               p.earliestExpiryAt AS earliestExpiry
        FROM products p
        LEFT JOIN operational_inventory_state s
            ON s.businessId = p.businessId AND s.productId = p.id
        WHERE p.businessId = :businessId AND p.isActive = 1
        ORDER BY p.drugName ASC
        """
    )
    /**
     * Has no low-stock filter and no branch join: it returns every active product with its state
     * quantity, or 0.
     */
    suspend fun getProductStock(businessId: String): List<ProductStockRow>
}
