/*
 * Checks purchase receiving and supplier payments against the real database. setUp borrows a
 * SalesTestBed for the database, business and administrator. It then builds SupplierRepository and
 * InventoryRepository on the same DAOs with the shared audit, settings and auth. The first test
 * follows one receipt into stock, product cost, the supplier's balance and ledger, the purchase
 * receipt and reports, then pays part of the debt. The second shows a receipt being refused until
 * it has a reason and a correct approver credential. Money is in minor units, so "54.00" becomes
 * 5_400.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.ProductEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupplierRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var suppliers: SupplierRepository
    private lateinit var inventory: InventoryRepository
    private lateinit var businessId: String
    private lateinit var adminId: String

    @Before
    fun setUp() = runBlocking {
        val bed = SalesTestBed().setUp()
        db = bed.db
        businessId = bed.businessId
        adminId = bed.userId
        suppliers = SupplierRepository(
            db.supplierDao(), db.productDao(), db.purchaseWriteDao(), db.userDao(), bed.audit, bed.settings, bed.auth
        )
        inventory = InventoryRepository(
            db.productDao(), db.inventoryMovementDao(), db.inventoryWriteDao(), db.batchDao(),
            db.stockTransferDao(), db.userDao(), bed.audit, bed.settings, bed.auth
        )
    }

    @After
    fun tearDown() = db.close()

    private suspend fun product(name: String, costMinor: Long): String {
        val now = System.currentTimeMillis()
        // A product sold in packs of twelve and priced at twice its cost.
        val product = ProductEntity(
            id = "p-$name", businessId = businessId, sku = "SKU-$name", name = name, costPriceMinor = costMinor,
            retailPriceMinor = costMinor * 2, packQuantity = 12.0, createdAt = now, updatedAt = now
        )
        db.productDao().insert(product)
        return product.id
    }

    private suspend fun supplier(): String {
        val saved = suppliers.addSupplier(businessId, adminId, "Mega Distributors", "024 555 1234", "", "", "Kofi", "")
        return (saved as SupplierActionResult.SupplierSaved).supplier.id
    }

    /**
     * Reads stock through the inventory overview. single fails the test if the product is missing
     * or listed twice.
     */
    private suspend fun stock(productId: String): Double =
        inventory.loadOverview(businessId).products.single { it.product.id == productId }.quantityOnHand

    private suspend fun balance(supplierId: String): Long = suppliers.getSupplier(businessId, supplierId)!!.balanceMinor

    @Test
    fun receivingAPurchaseRaisesStockAndTheSupplierBalanceThenAPaymentLowersIt() = runBlocking {
        val supplierId = supplier()
        val soap = product("Soap", 400)
        // Two packs of twelve at 54.00 each come to 2 × 5_400 = 10_800 and 24 base units. Paying
        // 30.00 at once leaves 10_800 − 3_000 = 7_800 owed.
        val received = suppliers.receivePurchase(
            businessId, supplierId, adminId,
            lines = listOf(PurchaseLineInput(soap, "2", "54.00", receiveUnit = "pack", lotNumber = "L-7", expiryDateText = "2099-06-30")),
            invoiceNumber = "INV-100", dateText = "", paymentMethod = "CASH", amountPaidText = "30.00", note = ""
        )
        val purchase = (received as SupplierActionResult.PurchaseSaved).purchase
        assertEquals(10_800L, purchase.totalMinor)
        assertEquals(7_800L, received.balanceAddedMinor)
        assertEquals(24.0, stock(soap), 0.0)
        assertEquals(7_800L, balance(supplierId))
        // A pack of 12 at 54.00 is a base cost of 4.50 each.
        assertEquals(450L, db.productDao().getById(soap)!!.costPriceMinor)
        val receipt = suppliers.getPurchaseReceipt(businessId, purchase)
        // The receipt line is kept in base units, with the pack size as its multiplier.
        assertEquals(24.0, receipt.items.single().quantity, 0.0)
        assertEquals(12.0, receipt.items.single().unitMultiplier, 0.0)
        assertEquals("L-7", inventory.getAvailableBatches(businessId, soap).single().batch.lotNumber)
        // The workspace covers today, the day the purchase was received, so the one receipt falls
        // inside it.
        val workspace = suppliers.loadPurchaseWorkspace(businessId, ReportRanges.today())
        assertEquals(10_800L, workspace.summary.totalMinor)
        assertEquals(24.0, workspace.topProducts.single().quantity, 0.0)
        assertEquals(1, workspace.trend.single().receiptCount)

        // 100.00 is more than the 78.00 owed, so the payment is refused and adds no ledger entry.
        assertTrue(suppliers.recordPayment(businessId, supplierId, adminId, "100.00", "CASH", "", "") is SupplierActionResult.Error)
        val paid = suppliers.recordPayment(businessId, supplierId, adminId, "50.00", "MOMO", "TX-1", "")
        // 7_800 − 5_000 leaves 2_800.
        assertEquals(2_800L, (paid as SupplierActionResult.PaymentSaved).entry.balanceAfterMinor)
        assertEquals(2_800L, balance(supplierId))
        // Two PAYMENT entries (the amount paid with the receipt and this payment) plus the
        // PURCHASE. They are sorted because the ledger order is not asserted.
        assertEquals(listOf("PAYMENT", "PAYMENT", "PURCHASE"), suppliers.getLedger(businessId, supplierId).map { it.entryType }.sorted())
        val overview = suppliers.loadOverview(businessId)
        assertEquals(2_800L, overview.outstandingMinor)
        // The whole balance falls in the current age bucket because the purchase is from today.
        assertEquals(2_800L, overview.ageCurrentMinor)
    }

    @Test
    fun aHighValueReceiptNeedsAReasonAndAnApprover() = runBlocking {
        val supplierId = supplier()
        val rice = product("Rice", 10_000)
        // Fifty units at 100.00 on CREDIT with nothing paid, so the full 500_000 goes on the
        // balance once accepted.
        suspend fun receive(reason: String, credential: String) = suppliers.receivePurchase(
            businessId, supplierId, adminId, listOf(PurchaseLineInput(rice, "50", "100.00")),
            invoiceNumber = "", dateText = "", paymentMethod = "CREDIT", amountPaidText = "", note = "",
            reason = reason, approverUsername = "owner", approverCredential = credential
        )
        // A blank reason is refused even with the right credential.
        assertTrue(receive("", "2468") is SupplierActionResult.Error)
        // A wrong credential is refused too, and neither refusal changes the balance.
        assertTrue(receive("Season stock", "0000") is SupplierActionResult.Error)
        assertEquals(0L, balance(supplierId))
        assertTrue(receive("Season stock", "2468") is SupplierActionResult.PurchaseSaved)
        assertEquals(500_000L, balance(supplierId))
        assertEquals(50.0, stock(rice), 0.0)
    }
}
