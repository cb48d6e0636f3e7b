/*
 * Checks the product and batch DAOs on one product with two lots. The first test covers lookup by
 * id, SKU, barcode and name search, first-expiry-first ordering of lots, a sell-by cutoff and the
 * summed quantity on hand. The second test replaces a product and a lot in full. It then archives
 * the product through one call that also stamps the time, resets the sync state and stores an
 * audit row.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.entity.AuditLogEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventoryDaoTest {
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    @Test
    fun productWithBatchesIsFoundAndItsLotsComeFirstExpiringFirst() = runBlocking {
        DaoTestData.seed(db)
        val product = DaoTestData.product()
        db.productDao().insert(product)
        val later = DaoTestData.batch("batch-later", quantity = 10.0)
        // The later lot keeps the default expiry from DaoTestData.batch. This one expires one day
        // (86,400,000 ms) after NOW, so it must sort first.
        val sooner = DaoTestData.batch("batch-sooner", quantity = 4.0).copy(expiryAt = NOW + 86_400_000L)
        db.batchDao().insertBatch(later)
        db.batchDao().insertBatch(sooner)

        assertEquals(product, db.productDao().getById("prod-1"))
        assertEquals(product, db.productDao().getBySku(BUSINESS, "SKU-1"))
        // 600SKU-1 is the barcode the shared test product carries for SKU-1.
        assertEquals(product, db.productDao().getByBarcode(BUSINESS, "600SKU-1"))
        assertEquals(listOf(product), db.productDao().search(BUSINESS, "rice", 10))
        assertEquals(listOf(product), db.productDao().getActiveProducts(BUSINESS))

        assertEquals(later, db.batchDao().getBatch("batch-later"))
        assertEquals(listOf(sooner, later), db.batchDao().availableBatchesFefo(BUSINESS, "prod-1"))
        // With a cutoff two days after NOW, the lot expiring after one day is left out, so only
        // the later lot is sellable.
        assertEquals(listOf(later), db.batchDao().sellableBatchesFefo(BUSINESS, "prod-1", NOW + 2 * 86_400_000L))
        assertEquals(listOf(sooner, later), db.batchDao().currentInventoryBatches(BUSINESS, "prod-1").map { it.batch })
        // 10 + 4: the quantity on hand sums the remaining quantity of both lots.
        assertEquals(14.0, db.batchDao().batchQuantityOnHand(BUSINESS, "prod-1"), 0.0)
    }

    @Test
    fun editedProductAndLotAreStoredAndArchivingHidesTheProduct() = runBlocking {
        DaoTestData.seed(db)
        db.productDao().insert(DaoTestData.product())
        db.batchDao().insertBatch(DaoTestData.batch())
        // Nearly every column differs from the default product, including nulls in the nullable
        // fields, so equality after update shows that each one is written.
        val edited = DaoTestData.product("prod-1", "SKU-9").copy(
            barcode = null, name = "Rice 10kg", categoryName = null, unitName = "sack", costPriceMinor = 7_000,
            retailPriceMinor = 9_000, wholesalePriceMinor = null, wholesaleEnabled = false, lowStockThreshold = 1.25,
            lowStockUsesDefault = false, expiryAt = null, packQuantity = 2.0, packPriceMinor = 17_000, boxQuantity = 8.0,
            boxPriceMinor = 66_000, defaultSaleUnit = "box", packWholesalePriceMinor = 16_500, boxWholesalePriceMinor = 64_000,
            packsPerBox = 4.5, unitPricingConfigJson = "{}", updatedAt = NOW + 9, syncState = "SYNCED",
        )
        db.productDao().update(edited)
        // The lot edit clears the lot number and changes quantity, status and update time, which
        // getBatch must return unchanged.
        val lot = DaoTestData.batch().copy(lotNumber = null, remainingQuantity = 7.5, status = "QUARANTINED", updatedAt = NOW + 9)
        db.batchDao().updateBatch(lot)
        assertEquals(edited, db.productDao().getById("prod-1"))
        assertEquals(lot, db.batchDao().getBatch("batch-1"))

        val audit = AuditLogEntity(id = "audit-1", businessId = BUSINESS, eventType = "product.archived", eventMessage = "Archived", createdAt = NOW)
        // Archiving takes the edited row as read, the new active flag, the change time and the
        // audit entry in a single call.
        db.productDao().setProductActive(edited, false, NOW + 10, audit)
        assertEquals(emptyList<Any>(), db.productDao().getActiveProducts(BUSINESS))
        // Besides isActive and updatedAt, the sync state goes from SYNCED back to PENDING.
        assertEquals(edited.copy(isActive = false, updatedAt = NOW + 10, syncState = "PENDING"), db.productDao().getById("prod-1"))
        assertEquals(audit, db.auditDao().byId("audit-1"))
    }
}
