/*
 * Drives InventoryRepository through product creation, stock reduction, receiving, CSV bulk import
 * and branch transfers. Each test checks that the quantity on hand in the overview agrees with the
 * movements, batches or transfers that were recorded. The create helper gives every product the
 * same prices, pack settings and owner approval, so the tests differ only in name and opening
 * stock. The transfer test switches the active branch context between dispatch and receipt, so the
 * same stock read then reports the receiving branch.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.BranchContextEntity
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.util.StockAdjustmentMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventoryRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: InventoryRepository
    private lateinit var businessId: String
    private lateinit var adminId: String

    @Before
    fun setUp() = runBlocking {
        val bed = SalesTestBed().setUp()
        db = bed.db
        businessId = bed.businessId
        adminId = bed.userId
        repository = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(),
            db.stockTransferDao(), db.userDao(), bed.audit, bed.settings, bed.auth
        )
    }

    @After
    fun tearDown() = db.close()

    /**
     * Returns the new product's id. The cast throws if creation returns anything other than
     * Success.
     */
    private suspend fun create(name: String, opening: String): String {
        val result = repository.createProduct(
            businessId, adminId,
            ProductForm(
                name = name, costPrice = "5.00", retailPrice = "8.00", openingStock = opening,
                openingLotNumber = "OPEN-1", packQuantity = "6", packPrice = "45.00", packRetailMode = "manual",
                approvalUsername = "owner", approvalCredential = "2468", approvalReason = "Opening count"
            )
        )
        return (result as InventoryActionResult.Success).productId
    }

    /**
     * single throws unless exactly one overview row has this id.
     */
    private suspend fun stock(productId: String): Double =
        repository.loadOverview(businessId).products.single { it.product.id == productId }.quantityOnHand

    @Test
    fun createsProductWithPackPricingAndOpeningStock() = runBlocking {
        val id = create("coca cola 500ml", "24")
        val row = repository.loadOverview(businessId).products.single()
        // The lowercase name given to create comes back title-cased.
        assertEquals("Coca Cola 500ml", row.product.name)
        // The pack price "45.00" is stored as 4,500 minor units.
        assertEquals(4500L, row.product.packPriceMinor)
        assertEquals(24.0, row.quantityOnHand, 0.0)
        // The opening stock produces exactly one OPENING movement and one batch that holds all 24
        // units.
        assertEquals(listOf("OPENING"), repository.getMovements(id).map { it.movementType })
        assertEquals(24.0, repository.getAvailableBatches(businessId, id).single().batch.remainingQuantity, 0.0)
    }

    @Test
    fun reducingStockNeedsApprovalAndLeavesAMovement() = runBlocking {
        val id = create("Bottle Water", "10")
        // A local helper lets the same reduction be tried first with a wrong credential and then
        // with the right one. In REDUCE mode the "3" is the quantity removed, checked against the
        // expected current stock of 10.
        suspend fun reduce(credential: String) = repository.setActualStock(
            businessId = businessId, userId = adminId, productId = id, actualQuantityText = "3",
            note = "Broken", lotNumber = "", expiryDate = "", approverUsername = "owner",
            approverCredential = credential, expectedCurrentStockBase = 10.0, mode = StockAdjustmentMode.REDUCE,
            reasonCode = "DAMAGED"
        )
        // The wrong credential is rejected and the stock stays at 10.
        assertTrue(reduce("0000") is InventoryActionResult.Error)
        assertEquals(10.0, stock(id), 0.0)
        assertTrue(reduce("2468") is InventoryActionResult.Success)
        assertEquals(7.0, stock(id), 0.0)
        // The 10 - 3 = 7 reduction is recorded as a single ADJUSTMENT_OUT movement of -3, and the
        // opening batch shrinks to match.
        val out = repository.getMovements(id).single { it.movementType == "ADJUSTMENT_OUT" }
        assertEquals(-3.0, out.quantityDelta, 0.0)
        assertEquals(7.0, repository.getAvailableBatches(businessId, id).single().batch.remainingQuantity, 0.0)
    }

    @Test
    fun receivingStockAddsABatch() = runBlocking {
        val id = create("Rice 5kg", "0")
        // single() below passes only if the zero opening stock left no other available batch, so
        // LOT-9 is the only batch.
        val result = repository.receiveStock(businessId, adminId, id, "12", "LOT-9", "2099-01-31", "Delivery")
        assertTrue(result is InventoryActionResult.Success)
        val batch = repository.getAvailableBatches(businessId, id).single().batch
        assertEquals("LOT-9", batch.lotNumber)
        assertEquals(12.0, batch.remainingQuantity, 0.0)
        assertEquals(12.0, stock(id), 0.0)
    }

    @Test
    fun bulkImportTakesValidRowsAndRejectsABadOne() = runBlocking {
        // The header uses snake_case column names. The Flour row has a non-numeric unit_price.
        val csv = """
            name,sku,cost_price,unit_price,opening_stock
            Sugar 1kg,SUG-1,10.00,12.50,30
            Salt 500g,SAL-1,2.00,3.00,0
            Flour 2kg,FLO-1,9.00,abc,5
        """.trimIndent()
        val validation = repository.validateBulkProducts(businessId, csv)
        // totalRows counts the three data rows and not the header.
        assertEquals(3, validation.totalRows)
        assertEquals(listOf("SUG-1", "SAL-1"), validation.validProducts.map { it.sku })
        assertTrue(validation.errors.single().startsWith("Line 4:"))
        val result = repository.importBulkProducts(businessId, adminId, validation.validProducts, "Stock take", "owner", "2468")
        assertTrue(result is InventoryActionResult.Success)
        val stock = repository.loadOverview(businessId).products.associate { it.product.sku to it.quantityOnHand }
        // Only the two valid rows are imported, and Salt keeps its zero opening stock.
        assertEquals(mapOf("SAL-1" to 0.0, "SUG-1" to 30.0), stock)
    }

    @Test
    fun transferIsDispatchedFromOneBranchAndReceivedInAnother() = runBlocking {
        val id = create("Cooking Oil", "10")
        val now = System.currentTimeMillis()
        // A second branch is inserted directly so that the transfer has a destination.
        db.branchDao().upsert(BranchEntity("AIRPORT", businessId, "Airport", "active", createdAt = now, updatedAt = now))
        // Dispatching 11 units against 10 on hand throws rather than returning an error result,
        // which is why runCatching is used.
        val tooMuch = runCatching {
            repository.dispatchStockTransfer(businessId, adminId, "AIRPORT", listOf(StockTransferLineRequest(id, 11.0)), "")
        }
        assertTrue(tooMuch.isFailure)
        val transfer = repository.dispatchStockTransfer(
            businessId, adminId, "AIRPORT", listOf(StockTransferLineRequest(id, 4.0)), "Weekly top-up"
        )
        // Dispatch removes the stock at once (10 - 4 = 6) while the transfer is still IN_TRANSIT.
        assertEquals(6.0, stock(id), 0.0)
        assertEquals("IN_TRANSIT", repository.stockTransferRegister(businessId, "", "ALL").single().status)

        // AIRPORT becomes the active branch before receipt. After that, stock() reports the 4
        // units received there rather than the 6 left at the source.
        db.branchDao().upsertContext(BranchContextEntity(businessId, "AIRPORT", now, "branch", "AIRPORT"))
        repository.receiveStockTransfer(businessId, adminId, transfer.id)
        assertEquals(4.0, stock(id), 0.0)
        val row = repository.stockTransferRegister(businessId, transfer.transferNumber, "").single()
        assertEquals("RECEIVED", row.status)
        assertEquals(4.0, row.totalQuantity, 0.0)
        // Receiving the same transfer a second time throws.
        assertTrue(runCatching { repository.receiveStockTransfer(businessId, adminId, transfer.id) }.isFailure)
    }
}
