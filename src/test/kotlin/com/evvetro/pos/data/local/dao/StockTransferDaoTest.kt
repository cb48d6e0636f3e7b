/*
 * Checks stock transfers between two branches of the seeded business. Dispatch takes the transfer
 * header, lot decrements by lot id, the item lines, the outbound movements and a DISPATCHED event.
 * Receipt takes the new destination lots, the inbound movements, the pairing of each item with its
 * destination lot and a RECEIVED event. The second test shows that storing an item or event under
 * an existing id replaces that row.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StockTransferDaoTest {
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    /**
     * Builds a transfer movement tied to tr-1. A negative delta marks stock leaving branchId and a
     * positive one marks stock arriving.
     */
    private fun movement(id: String, branchId: String, delta: Double, batchId: String) = InventoryMovementEntity(
        id = id, businessId = BUSINESS, productId = "prod-1", movementType = "TRANSFER", quantityDelta = delta,
        referenceType = "stock_transfer", referenceId = "tr-1", occurredAt = NOW, createdAt = NOW,
        stockBatchId = batchId, branchId = branchId,
    )

    @Test
    fun transferIsDispatchedFromOneBranchAndReceivedAtTheOther() = runBlocking {
        DaoTestData.seed(db)
        // Adds the destination branch, whose name the register row shows later.
        db.branchDao().upsert(BranchEntity("BR-2", BUSINESS, "Kumasi Branch", "active", false, NOW, NOW))
        db.productDao().insert(DaoTestData.product())
        val source = DaoTestData.batch(quantity = 6.0)
        db.batchDao().insertBatch(source)
        val transfers = db.stockTransferDao()
        val item = StockTransferItemEntity(
            id = "tri-1", businessId = BUSINESS, transferId = "tr-1", productId = "prod-1", quantity = 6.0,
            sourceStockBatchId = "batch-1", lotNumber = source.lotNumber, manufacturedAt = source.manufacturedAt, expiryAt = source.expiryAt,
            unitCostMinor = source.unitCostMinor, createdAt = NOW, updatedAt = NOW,
        )
        // Dispatch moves the whole 6-unit lot, so the pair batch-1 to 6.0 leaves it at zero.
        transfers.writeDispatch(
            StockTransferEntity(
                id = "tr-1", businessId = BUSINESS, transferNumber = "TR-0001", sourceBranchId = BRANCH,
                destinationBranchId = "BR-2", note = "Weekly top-up", dispatchedByUserId = USER, dispatchedAt = NOW, createdAt = NOW, updatedAt = NOW,
            ),
            listOf("batch-1" to 6.0),
            listOf(item),
            listOf(movement("mov-out", BRANCH, -6.0, "batch-1")),
            StockTransferEventEntity("ev-1", BUSINESS, "tr-1", "DISPATCHED", BRANCH, USER, createdAt = NOW),
        )
        assertEquals(0.0, db.batchDao().getBatch("batch-1")!!.remainingQuantity, 0.0)

        // Sets the business's branch context to BR-2 before the receipt is written.
        db.branchDao().upsertContext(BranchContextEntity(BUSINESS, "BR-2", NOW))
        // The destination lot is a new row in BR-2 with the source lot number, marked as coming
        // from transfer tr-1.
        val received = DaoTestData.batch("batch-2", quantity = 6.0, branchId = "BR-2").copy(sourceType = "transfer", sourceId = "tr-1", lotNumber = source.lotNumber)
        transfers.writeReceipt(
            BUSINESS, "tr-1", USER, NOW + 100, listOf(received), listOf(movement("mov-in", "BR-2", 6.0, "batch-2")),
            listOf("tri-1" to "batch-2"),
            StockTransferEventEntity("ev-2", BUSINESS, "tr-1", "RECEIVED", "BR-2", USER, createdAt = NOW + 100),
        )

        val stored = transfers.transfer(BUSINESS, "tr-1")!!
        // Receipt sets the transfer's status, receiver and received time from the writeReceipt
        // arguments.
        assertEquals(listOf("RECEIVED", USER, NOW + 100), listOf(stored.status, stored.receivedByUserId, stored.receivedAt))
        assertEquals(listOf(item.copy(destinationStockBatchId = "batch-2")), transfers.items(BUSINESS, "tr-1"))
        assertEquals(listOf("DISPATCHED", "RECEIVED"), transfers.events(BUSINESS, "tr-1").map { it.eventType })
        // The register is searched for Rice with the ALL filter, and its row names both branches,
        // the source being the seeded BRANCH.
        val row = transfers.register(BUSINESS, "Rice", "ALL", 10).single()
        assertEquals(listOf("TR-0001", "Main Branch", "Kumasi Branch", "RECEIVED"), listOf(row.transferNumber, row.sourceBranchName, row.destinationBranchName, row.status))
        assertEquals(listOf(received), transfers.availableBatches(BUSINESS, "BR-2", "prod-1"))
        assertEquals(6.0, transfers.branchStock(BUSINESS, "BR-2", "prod-1"), 0.0)
        // Branch stock sums movements only: 6.0 at BR-2 from mov-in and -6.0 at BRANCH from
        // mov-out. The source lot itself was inserted without a movement.
        assertEquals(-6.0, transfers.branchStock(BUSINESS, BRANCH, "prod-1"), 0.0)
    }

    @Test
    fun aLineOrEventStoredAgainIsUpdatedInPlace() = runBlocking {
        // Nothing is seeded here; items and events are stored on their own.
        val transfers = db.stockTransferDao()
        val item = StockTransferItemEntity(
            id = "tri-1", businessId = BUSINESS, transferId = "tr-1", productId = "prod-1", quantity = 6.0, createdAt = NOW, updatedAt = NOW,
        )
        val event = StockTransferEventEntity("ev-1", BUSINESS, "tr-1", "DISPATCHED", BRANCH, USER, createdAt = NOW)
        transfers.upsertItem(item)
        transfers.upsertEvent(event)
        transfers.upsertItem(item.copy(quantity = 4.0, destinationStockBatchId = "batch-2", syncState = "SYNCED"))
        transfers.upsertEvent(event.copy(note = "Counted twice", syncState = "SYNCED"))

        // One row per id remains, holding every field from the second write.
        assertEquals(listOf(item.copy(quantity = 4.0, destinationStockBatchId = "batch-2", syncState = "SYNCED")), transfers.items(BUSINESS, "tr-1"))
        assertEquals(listOf(event.copy(note = "Counted twice", syncState = "SYNCED")), transfers.events(BUSINESS, "tr-1"))
    }
}
