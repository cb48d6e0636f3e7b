/*
 * Drives the sales write DAO and the held-sale DAO through whole flows. A sale is completed in one
 * call with its items, payments, stock movements, lot allocations and lot consumption, plus the
 * product and lot rows as previously read. The test then reads it back through each sale query and
 * through the lot, allocation and branch-stock views. The held-sale tests list and count a
 * cashier's active holds and close a hold by completing a sale that resumes it. They also show
 * that cancelling or expiring changes a hold at most once.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.HeldSaleEntity
import com.evvetro.pos.data.local.entity.HeldSaleItemEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesDaoTest {
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    /**
     * Sale totals derive from total: the subtotal is total + 300, and the amount paid is total +
     * 1,000 with 1,000 change. For 11,000 that gives an 11,300 subtotal and 12,000 paid.
     */
    private fun sale(id: String, number: String, total: Long) = SaleEntity(
        id = id, businessId = BUSINESS, saleNumber = number, cashierUserId = USER, subtotalMinor = total + 300,
        discountMinor = 500, totalMinor = total, paymentMethod = "SPLIT", amountPaidMinor = total + 1_000,
        changeDueMinor = 1_000, status = "COMPLETED", note = "Regular", completedAt = NOW, createdAt = NOW - 1,
        taxMinor = 200, totalCostMinor = 8_000, grossProfitMinor = 2_500, branchId = BRANCH,
    )

    /**
     * Line amounts scale with quantity. At 2.0 units of 5,500 the subtotal is 11,000, and the line
     * total is 10,900 after the 100 discount.
     */
    private fun item(id: String, saleId: String, quantity: Double) = SaleItemEntity(
        id = id, saleId = saleId, businessId = BUSINESS, productId = "prod-1", productName = "Rice 5kg",
        sku = "SKU-1", unitName = "pcs", quantity = quantity, unitPriceMinor = 5_500, unitCostMinor = 4_000,
        lineSubtotalMinor = (5_500 * quantity).toLong(), discountMinor = 100, lineTotalMinor = (5_500 * quantity).toLong() - 100,
        createdAt = NOW, lineTaxMinor = 50, lineProfitMinor = 2_900, saleUnit = "pack", unitMultiplier = 6.0, priceTier = "wholesale",
    )

    /**
     * Seeds the shared rows plus one product and its default lot. The lot starts with the 10 units
     * that the first test sees drop to 8.
     */
    private suspend fun seedStock() {
        DaoTestData.seed(db)
        db.productDao().insert(DaoTestData.product())
        db.batchDao().insertBatch(DaoTestData.batch())
    }

    @Test
    fun saleWithItemsAndPaymentsIsStoredAndConsumesItsLot() = runBlocking {
        seedStock()
        val sale = sale("sale-1", "S-0001", 11_000)
        val item = item("item-1", "sale-1", 2.0)
        // The two payments add up to the 11,000 sale total, and only the mobile money one carries
        // a reference.
        val payments = listOf(
            SalePaymentEntity("pay-1", "sale-1", BUSINESS, "CASH", 6_000, createdAt = NOW),
            SalePaymentEntity("pay-2", "sale-1", BUSINESS, "MOBILE_MONEY", 5_000, "MM-778", createdAt = NOW),
        )
        db.salesWriteDao().completeSaleWithPayments(
            sale = sale,
            items = listOf(item),
            stockMovements = listOf(
                InventoryMovementEntity(
                    id = "mov-1", businessId = BUSINESS, productId = "prod-1", movementType = "SALE",
                    quantityDelta = -2.0, referenceType = "sale", referenceId = "sale-1", occurredAt = NOW,
                    createdAt = NOW, stockBatchId = "batch-1",
                )
            ),
            payments = payments,
            allocations = listOf(SaleItemBatchAllocationEntity("alloc-1", "item-1", BUSINESS, "batch-1", 2.0, NOW)),
            batchConsumption = listOf(BatchQuantityChange("batch-1", 2.0, NOW + 5)),
            expectedProducts = listOf(DaoTestData.product()),
            expectedBatches = listOf(DaoTestData.batch()),
        )

        val sales = db.saleDao()
        assertEquals(sale, sales.getById("sale-1"))
        assertEquals(listOf(item), sales.getItemsForSale("sale-1"))
        assertEquals(payments, sales.getPaymentsForSale("sale-1").sortedBy { it.id })
        // The search finds the sale from the partial number 0001.
        assertEquals(listOf(sale), sales.searchSalesByNumber(BUSINESS, "0001", 5))
        assertEquals(listOf(sale, sale, sale, sale), listOf(sales.getVisibleById(BUSINESS, "sale-1"), sales.getOperationalById(BUSINESS, "sale-1"), sales.getBySaleNumber(BUSINESS, "S-0001"), sales.getRecentSales(BUSINESS, 5).single()))
        // The sale was created at NOW - 1 and completed at NOW. It appears in [NOW, NOW + 1] but
        // not in [NOW + 1, NOW + 2], so the range follows completedAt.
        assertEquals(listOf(sale), sales.getSalesInRange(BUSINESS, NOW, NOW + 1))
        assertEquals(emptyList<SaleEntity>(), sales.getSalesInRange(BUSINESS, NOW + 1, NOW + 2))
        assertEquals(listOf(item), sales.getSaleItemsInRange(BUSINESS, NOW, NOW + 1))
        assertEquals(payments, sales.getPaymentsInRange(BUSINESS, NOW, NOW + 1).sortedBy { it.id })
        val row = sales.getHistoryRows(BUSINESS, 10).single()
        // The history row joins item names, payment references and the seeded user's display name.
        // Only MM-778 appears because the cash payment has no reference.
        assertEquals(listOf("sale-1", "S-0001", "Rice 5kg", "MM-778", "Ama Owner"), listOf(row.saleId, row.saleNumber, row.itemNames, row.paymentReferences, row.cashierName))
        // itemCount sums item quantities, here the single line of 2.0.
        assertEquals(2.0, row.itemCount, 0.0)
        assertEquals(8.0, db.batchDao().getBatch("batch-1")!!.remainingQuantity, 0.0)
        assertEquals(listOf("alloc-1"), db.batchDao().saleAllocations("item-1").map { it.id })
        // Branch stock is -2.0 while the lot holds 8, so it is summed from movements only; the
        // lot's first 10 units were inserted without a movement.
        assertEquals(-2.0, db.stockTransferDao().branchStock(BUSINESS, BRANCH, "prod-1"), 0.0)
    }

    @Test
    fun heldSaleIsListedThenClosedWhenItsSaleCompletes() = runBlocking {
        seedStock()
        val held = HeldSaleEntity(
            id = "held-1", businessId = BUSINESS, holdNumber = "H-0001", cashierUserId = USER, customerId = null,
            paymentMethod = "CASH", discountMode = "NONE", discountValueText = "", subtotalMinor = 5_500,
            discountMinor = 0, taxMinor = 120, totalMinor = 5_500, note = "Back in 5", status = "HELD", heldAt = NOW,
            expiresAt = NOW + 3_600_000, resumedAt = null, branchId = BRANCH,
        )
        val heldItem = HeldSaleItemEntity(
            "held-item-1", "held-1", BUSINESS, "prod-1", "Rice 5kg", "SKU-1", 1.0, "piece", "retail", 1.0, 5_500, 5_500, NOW,
        )
        db.heldSaleDao().insertBundle(held, listOf(heldItem))

        assertEquals(listOf(held), db.heldSaleDao().listActive(BUSINESS, USER))
        assertEquals(1, db.heldSaleDao().countActive(BUSINESS, USER))
        assertEquals(listOf(heldItem), db.heldSaleDao().getItems("held-1"))

        // This sale passes no expected products or lots and no movements or allocations. Only the
        // sale, its item and payment, and the closing of the hold are written.
        db.salesWriteDao().completeSaleWithPayments(
            sale = sale("sale-2", "S-0002", 5_500).copy(completedAt = NOW + 60_000),
            items = listOf(item("item-2", "sale-2", 1.0)),
            stockMovements = emptyList(),
            payments = listOf(SalePaymentEntity("pay-3", "sale-2", BUSINESS, "CASH", 5_500, createdAt = NOW)),
            allocations = emptyList(),
            batchConsumption = emptyList(),
            resumedHeldSaleId = "held-1",
        )
        assertEquals(emptyList<HeldSaleEntity>(), db.heldSaleDao().listActive(BUSINESS, USER))
        // The closed hold is still readable by its owner. Its resumedAt equals the completed
        // sale's completedAt, NOW + 60,000.
        assertEquals(NOW + 60_000, db.heldSaleDao().getOwned("held-1", BUSINESS, USER)?.resumedAt)
        // cancel returns the number of holds changed, and a hold closed by resumption is not
        // cancelled again.
        assertEquals(0, db.heldSaleDao().cancel("held-1", BUSINESS, USER))
    }

    @Test
    fun heldSaleIsCancelledOrExpiresOnlyOnce() = runBlocking {
        seedStock()
        // Builds a bare hold with no items; only the id and the expiry differ between the two.
        fun held(id: String, expiresAt: Long) = HeldSaleEntity(
            id = id, businessId = BUSINESS, holdNumber = "H-$id", cashierUserId = USER, customerId = null, paymentMethod = "CASH",
            discountMode = "NONE", discountValueText = "", subtotalMinor = 100, discountMinor = 0, totalMinor = 100, note = null,
            status = "HELD", heldAt = NOW, expiresAt = expiresAt, resumedAt = null, branchId = BRANCH,
        )
        db.heldSaleDao().insertBundle(held("a", NOW + 10), emptyList())
        db.heldSaleDao().insertBundle(held("b", NOW + 1_000), emptyList())

        assertEquals(1, db.heldSaleDao().cancel("b", BUSINESS, USER))
        // At NOW + 20 only hold a, due at NOW + 10, is still held and past due. Hold b was
        // cancelled and would not be due until NOW + 1,000 anyway.
        assertEquals(1, db.heldSaleDao().expireDue(BUSINESS, USER, NOW + 20))
        assertEquals(0, db.heldSaleDao().countActive(BUSINESS, USER))
        // A second cancel of b changes nothing.
        assertEquals(0, db.heldSaleDao().cancel("b", BUSINESS, USER))
    }
}
