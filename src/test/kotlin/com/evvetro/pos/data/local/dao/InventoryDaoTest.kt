package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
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
        val sooner = DaoTestData.batch("batch-sooner", quantity = 4.0).copy(expiryAt = NOW + 86_400_000L)
        db.batchDao().insertBatch(later)
        db.batchDao().insertBatch(sooner)

        assertEquals(product, db.productDao().getById("prod-1"))
        assertEquals(product, db.productDao().getBySku(BUSINESS, "SKU-1"))
        assertEquals(product, db.productDao().getByBarcode(BUSINESS, "600SKU-1"))
        assertEquals(listOf(product), db.productDao().search(BUSINESS, "rice", 10))
        assertEquals(listOf(product), db.productDao().getActiveProducts(BUSINESS))

        assertEquals(later, db.batchDao().getBatch("batch-later"))
        assertEquals(listOf(sooner, later), db.batchDao().availableBatchesFefo(BUSINESS, "prod-1"))
        assertEquals(listOf(later), db.batchDao().sellableBatchesFefo(BUSINESS, "prod-1", NOW + 2 * 86_400_000L))
        assertEquals(listOf(sooner, later), db.batchDao().currentInventoryBatches(BUSINESS, "prod-1").map { it.batch })
        assertEquals(14.0, db.batchDao().batchQuantityOnHand(BUSINESS, "prod-1"), 0.0)
    }
}
