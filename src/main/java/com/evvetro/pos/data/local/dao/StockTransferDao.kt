/*
 * Room DAO for moving stock between branches of one business, covering dispatch from the source
 * branch and receipt at the destination. writeDispatch first rechecks the active branch, the
 * destination, each product and each source lot. It then writes the transfer, draws down source
 * lots through consumeBatch, and inserts lines, movements and an event. writeReceipt must run
 * while the destination branch is active and takes every outstanding line at once. It moves the
 * transfer from DISPATCHED to RECEIVED through markReceived, then inserts new lots and movements
 * and links each line to its lot. Both writers rely on check() throwing IllegalStateException so
 * that their @Transaction rolls back every write already made.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity

@Dao
interface StockTransferDao {
    /**
     * Reads the single settings row with id 1; businessId does not appear in the SQL, so the
     * result is the device's current operating branch whatever business is passed.
     */
    @Query("SELECT active_branch_id FROM app_settings WHERE id = 1")
    suspend fun activeBranchId(businessId: String): String

    /**
     * A branch counts only if it is active and deleted_at is null or 0; results are sorted by
     * name.
     */
    @Query("SELECT * FROM branches WHERE business_id = :businessId AND is_active = 1 AND COALESCE(deleted_at,0)=0 ORDER BY name")
    suspend fun activeBranches(businessId: String): List<BranchEntity>

    /**
     * Lists transfers whose source is the active branch, one row per transfer through GROUP BY
     * stock.id. A status of 'ALL' and an empty query switch those filters off. The query is passed
     * to LIKE as given, so the caller supplies any % wildcards. It matches either branch name, the
     * message or the product name on any line. Rows sort OPEN, PARTIALLY_RECEIVED, CLOSED, then
     * any other status, newest first within each, capped at limit (250 by default).
     */
    @Query("""
SELECT background.id sourceBranchId, background.name sourceBranchName,
foreground.id destinationBranchId, foreground.name destinationBranchName,
stock.status, stock.message, stock.dispatched_at dispatchedAt,
COUNT(transfer_item.id) lineCount, COALESCE(SUM(transfer_item.quantity),0)q_scaled,
SUM(CASE WHEN transfer_item.destination_stock_batch_id IS NULL THEN 1 ELSE 0 END) outstandingLineCount
FROM stock_transfers stock JOIN app_settings settings ON settings.id=1
JOIN branches background ON background.id=stock.source_branch_id
JOIN branches foreground ON foreground.id=stock.destination_branch_id
LEFT JOIN stock_transfer_items transfer_item ON transfer_item.business_id=stock.business_id
AND transfer_item.transfer_id=stock.id
WHERE stock.business_id=:businessId AND settings.active_branch_id=stock.source_branch_id
AND (:status='ALL' OR stock.status=:status)
AND (:query='' OR background.name LIKE :query OR foreground.name LIKE :query OR stock.message LIKE :query OR EXISTS(SELECT 1 FROM stock_transfer_items searched_item JOIN products searched_product ON searched_product.id=searched_item.product_id WHERE searched_item.business_id=stock.business_id AND searched_item.transfer_id=stock.id AND searched_product.name LIKE :query))
GROUP BY stock.id ORDER BY CASE stock.status WHEN 'OPEN' THEN 0 WHEN 'PARTIALLY_RECEIVED' THEN 1 WHEN 'CLOSED' THEN 2 ELSE 3 END,
stock.created_at DESC LIMIT :limit
""") suspend fun register(businessId: String,query: String,status: String,limit:Int=250):List<StockTransferRegisterRow>
    /**
     * Returns null when the id does not exist within that business.
     */
    @Query("SELECT * FROM stock_transfers WHERE business_id = :businessId AND id = :id")
    suspend fun transfer(businessId: String, id: String): StockTransferEntity?

    @Query("SELECT * FROM stock_transfer_items WHERE business_id = :businessId AND transfer_id = :transferId ORDER BY created_at,id")
    suspend fun items(businessId: String, transferId: String): List<StockTransferItemEntity>

    /**
     * Events come in the order they occurred, with id breaking ties between equal timestamps.
     */
    @Query("SELECT * FROM stock_transfer_events WHERE business_id = :businessId AND transfer_id = :transferId ORDER BY occurred_at,id")
    suspend fun events(businessId: String, transferId: String): List<StockTransferEventEntity>

    /**
     * Looks up by id alone; writeDispatch compares businessId itself.
     */
    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun dispatchProduct(id: String): ProductEntity?

    @Query("SELECT * FROM stock_batches WHERE id = :id")
    suspend fun dispatchBatch(id: String): StockBatchEntity?

    @Transaction
    suspend fun writeDispatch(
        transfer: StockTransferEntity,
        consumptions: List<Pair<String, Double>>,
        items: List<StockTransferItemEntity>,
        movements: List<InventoryMovementEntity>,
        event: StockTransferEventEntity
    ) {
        // Fails if the device switched branches after the draft was built; any failed check throws
        // and undoes every write in this transaction.
        check(activeBranchId(transfer.businessId) == transfer.sourceBranchId) { "Operating branch changed before dispatch." }
        val activeBranches = activeBranches(transfer.businessId)
        // Refuses a transfer to its own branch, or to one that is inactive or soft-deleted.
        check(
            transfer.sourceBranchId != transfer.destinationBranchId &&
                activeBranches.any { it.id == transfer.destinationBranchId }
        ) {
            "Destination branch is unavailable."
        }
        check(items.isNotEmpty() && movements.isNotEmpty()) { "Transfer has no stock lines." }
        // Re-read each line's product and source lot so stale drafts are rejected.
        for (item in items) {
            val p = dispatchProduct(item.productId)
            val b = dispatchBatch(item.sourceStockBatchId.orEmpty())
            check(
                p != null && p.businessId == transfer.businessId && p.isActive && p.trackStock
            ) { "Product changed before dispatch." }
            // Cost, lot number and dates are compared exactly, so any edit to the lot after
            // drafting rejects the dispatch.
            check(
                b != null &&
                    b.businessId == transfer.businessId && b.branchId == transfer.sourceBranchId &&
                    b.productId == item.productId && b.status == "ACTIVE" &&
                    b.unitCostMinor == item.unitCostMinor && b.lotNumber == item.lotNumber &&
                    b.manufacturedAt == item.manufacturedAt && b.expiryAt == item.expiryAt
            ) { "Batch metadata changed before dispatch." }
        }
        insertTransfer(transfer)
        // Each pair is (batch id, quantity). consumeBatch changes a row only when the lot still
        // holds enough, so a count other than 1 means the lot was drained or is gone.
        consumptions.forEach { (id, quantity) ->
            check(consumeBatch(id, quantity, transfer.dispatchedAt) == 1) { "Stock changed while the transfer was being prepared." }
        }
        items.forEach { insertItem(it) }
        movements.forEach { insertMovement(it) }
        insertEvent(event)
    }

    /**
     * SQLite evaluates SET expressions against the old row, so the CASE sees the pre-update
     * quantity. Example: remaining 5 and quantity 5 gives 0 and DEPLETED; quantity 3 gives 2 and
     * ACTIVE; quantity 6 matches no row and returns 0. Doubles are compared exactly.
     */
    @Query("UPDATE stock_batches SET remaining_quantity=remaining_quantity-:quantity,status=CASE WHEN remaining_quantity=:quantity THEN 'DEPLETED' ELSE 'ACTIVE' END,updated_at=:updatedAt WHERE id=:batchId AND remaining_quantity >= :quantity")
    suspend fun consumeBatch(batchId: String, quantity: Double, updatedAt: Long): Int

    /**
     * Every insert here uses ABORT, so a conflicting row throws rather than overwriting, and the
     * calling transaction rolls back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTransfer(v: StockTransferEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItem(v: StockTransferItemEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBatch(v: StockBatchEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertMovement(v: InventoryMovementEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEvent(v: StockTransferEventEntity)

    @Transaction
    suspend fun writeReceipt(
        businessId: String,
        transferId: String,
        userId: String,
        receivedAt: Long,
        batches: List<StockBatchEntity>,
        movements: List<InventoryMovementEntity>,
        itemBatchLinks: List<Pair<String, String>>,
        event: StockTransferEventEntity
    ) {
        val transfer = transfer(businessId, transferId)
        // A missing transfer fails with the same message as a wrong active branch.
        check(transfer != null && activeBranchId(businessId) == transfer.destinationBranchId) { "Switch to the destination branch before receipt." }
        val items = items(businessId, transferId)
        // Lines with a null or blank destination lot are still outstanding; lines already linked
        // are left out.
        val pending = items.filter { it.destinationStockBatchId.isNullOrBlank() }
        // Every outstanding line must be linked to exactly one new lot and one movement.
        val linkedIds = itemBatchLinks.map { it.first }.toSet()
        val expectedIds = pending.map { it.id }.toSet()
        // Example: three pending lines need links naming exactly those three ids, plus three
        // batches and three movements. Covering two of them is rejected, and a transfer with
        // nothing pending is refused.
        check(pending.isNotEmpty() && linkedIds == expectedIds && batches.size == pending.size && movements.size == pending.size) {
            "Receive all outstanding transfer lines together."
        }
        // single throws if one item id appears in more than one link.
        pending.forEach { item ->
            val link = itemBatchLinks.single { it.first == item.id }
            // A link naming no listed batch, or a batch id that repeats in the list, gives null
            // and fails the check below.
            val batch = batches.singleOrNull { it.id == link.second }
            // The new lot must start full, with original and remaining quantity equal to the
            // shipped quantity, and must carry the line's cost, lot number and dates.
            check(
                batch != null &&
                    batch.businessId == businessId && batch.branchId == transfer.destinationBranchId &&
                    batch.productId == item.productId &&
                    batch.originalQuantity == item.quantity &&
                    batch.remainingQuantity == item.quantity &&
                    batch.unitCostMinor == item.unitCostMinor &&
                    batch.lotNumber == item.lotNumber &&
                    batch.manufacturedAt == item.manufacturedAt &&
                    batch.expiryAt == item.expiryAt
            ) { "Receipt metadata changed." }
            // Some movement must add exactly the line's quantity to this lot at the destination
            // branch.
            check(movements.any { it.stockBatchId == batch.id && it.branchId == transfer.destinationBranchId && it.quantityDelta == item.quantity }) {
                "Receipt movement does not match its lot."
            }
        }
        // Only a DISPATCHED transfer changes here, so a second receipt updates zero rows and
        // aborts before any lot is inserted.
        check(
            markReceived(
                businessId,
                transferId,
                userId,
                receivedAt
            ) == 1
        ) { "This transfer has already been received." }
        // Writes begin only after all validation and the status change have succeeded.
        batches.forEach { insertBatch(it) }
        movements.forEach { insertMovement(it) }
        // Each pending line is pointed at its new lot id.
        itemBatchLinks.forEach { (itemId, batchId) ->
            linkDestinationBatchLocalOnly(
                itemId,
                batchId
            )
        }
        insertEvent(event)
    }

    @Upsert
    suspend fun upsertTransfer(v: StockTransferEntity)

    /**
     * Sets received_quantity to the full shipped quantity and marks the line LOCAL_ONLY. The
     * assignment updated_at=updated_at keeps the timestamp as it was. Rows that are already linked
     * or SYNCED are not touched.
     */
    @Query("UPDATE stock_transfer_items SET destination_stock_batch_id=:batchId,received_quantity=quantity,sync_state='LOCAL_ONLY',updated_at=updated_at WHERE id=:itemId AND destination_stock_batch_id IS NULL AND sync_state<>'SYNCED'")
    suspend fun linkDestinationBatchLocalOnly(itemId: String, batchId: String): Int

    /**
     * Bumps version and marks the header LOCAL_ONLY. It returns 1 on the first receipt and 0 once
     * the status has left DISPATCHED.
     */
    @Query("UPDATE stock_transfers SET status='RECEIVED',received_by_user_id=:userId,received_at=:receivedAt,version=version+1,sync_state='LOCAL_ONLY' WHERE business_id=:businessId AND id=:transferId AND status='DISPATCHED'")
    suspend fun markReceived(businessId: String, transferId: String, userId: String, receivedAt: Long): Int

    @Upsert
    suspend fun upsertItem(v: StockTransferItemEntity)

    @Upsert
    suspend fun upsertEvent(v: StockTransferEventEntity)

    /**
     * Derives on-hand stock from the movement ledger rather than from lot rows, returning 0 when
     * the branch has no movements for the product.
     */
    @Query("SELECT COALESCE(SUM(quantity_delta),0) FROM inventory_movements WHERE business_id=:businessId AND branch_id=:branchId AND product_id=:productId")
    suspend fun branchStock(businessId: String, branchId: String, productId: String): Double

    /**
     * Returns lots with stock left, earliest expiry first. A null expiry sorts last through the
     * largest Long value, then come older lots, then id. Example: expiries of day 10, null and day
     * 5 come back as day 5, day 10, null.
     */
    @Query("SELECT * FROM stock_batches WHERE business_id=:businessId AND branch_id=:branchId AND product_id=:productId AND status='ACTIVE' AND remaining_quantity>0 ORDER BY COALESCE(expiry_at,9223372036854775807),created_at,id")
    suspend fun availableBatches(businessId: String, branchId: String, productId: String): List<StockBatchEntity>
}
