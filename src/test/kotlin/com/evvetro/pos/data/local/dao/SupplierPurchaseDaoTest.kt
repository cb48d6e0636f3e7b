/*
 * Records a supplier and a received purchase through the purchase write DAO. It then reads back
 * purchases, items, the running supplier ledger, the lot with its purchase details, the product's
 * new cost and branch stock. The bundle call takes the product and supplier rows as previously
 * read alongside the new rows, and writes a receiving audit entry. Supplier writes pass the prior
 * row and the new one, and a later payment is posted against the current balance.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupplierPurchaseDaoTest {
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    /**
     * Ledger entries for sup-1 are tied to pur-1 by default. Positive amounts raise the balance
     * and negative payments lower it.
     */
    private fun ledger(id: String, type: String, amount: Long) = SupplierLedgerEntryEntity(
        id = id, businessId = BUSINESS, supplierId = "sup-1", entryType = type, amountMinor = amount,
        createdByUserId = USER, occurredAt = NOW, createdAt = NOW, purchaseId = "pur-1",
    )

    @Test
    fun receivedPurchaseStoresItsLotLedgerAndStockForTheSupplier() = runBlocking {
        DaoTestData.seed(db)
        val product = DaoTestData.product()
        db.productDao().insert(product)
        val supplier = SupplierEntity(
            id = "sup-1", businessId = BUSINESS, name = "Accra Wholesale", phone = "0302000111", email = "sales@aw.example",
            address = "Kaneshie", contactPerson = "Yaw", note = "Net 30", createdAt = NOW, updatedAt = NOW + 1, branchId = BRANCH,
        )
        // null as the prior row marks this write as creating the supplier.
        db.supplierDao().writeSupplierInActiveBranch(null, supplier)
        val purchase = PurchaseEntity(
            id = "pur-1", businessId = BUSINESS, supplierId = "sup-1", supplierName = "Accra Wholesale",
            purchaseNumber = "P-0001", invoiceNumber = "INV-9", totalMinor = 40_000, amountPaidMinor = 10_000,
            paymentMethod = "CASH", note = "Morning delivery", receivedAt = NOW, createdByUserId = USER, createdAt = NOW + 1, branchId = BRANCH,
        )
        // Two packs of 5 units give the 10-unit quantity. The pack cost of 20,000 over 5 gives
        // 4,000 per unit, and 10 × 4,000 is the 40,000 line total.
        val item = PurchaseItemEntity(
            id = "pi-1", purchaseId = "pur-1", businessId = BUSINESS, productId = "prod-1", productName = "Rice 5kg",
            unitName = "pcs", quantity = 10.0, unitCostMinor = 4_000, lineTotalMinor = 40_000, createdAt = NOW,
            receivedUnit = "pack", unitMultiplier = 5.0, purchaseQuantity = 2.0, purchaseUnitCostMinor = 20_000, stockBatchId = "batch-1",
        )
        db.purchaseWriteDao().insertPurchaseBundle(
            purchase = purchase,
            items = listOf(item),
            ledgerEntries = listOf(ledger("sl-1", "PURCHASE", 40_000), ledger("sl-2", "PAYMENT", -10_000)),
            stockMovements = listOf(
                InventoryMovementEntity(
                    id = "mov-1", businessId = BUSINESS, productId = "prod-1", movementType = "PURCHASE", quantityDelta = 10.0,
                    unitCostMinor = 4_000, referenceType = "purchase", referenceId = "pur-1", occurredAt = NOW, createdAt = NOW,
                    stockBatchId = "batch-1",
                )
            ),
            batches = listOf(DaoTestData.batch().copy(sourceType = "purchase", sourceId = "pur-1", branchId = "")),
            productUpdates = listOf(product.copy(costPriceMinor = 4_100, updatedAt = NOW + 1)),
            expectedProducts = listOf(product),
            expectedSupplier = supplier,
            receivingAudit = AuditLogEntity(id = "audit-1", businessId = BUSINESS, eventType = "purchase.received", eventMessage = "Received", createdAt = NOW),
        )

        val suppliers = db.supplierDao()
        assertEquals(listOf(purchase), suppliers.getPurchasesForSupplier(BUSINESS, "sup-1"))
        assertEquals(listOf(item), suppliers.getPurchaseItems(BUSINESS, "pur-1"))
        // Balances run in order: 40,000 after the purchase, then 40,000 - 10,000 = 30,000 after
        // the payment. Sets are compared, so the listing order is not checked.
        assertEquals(
            setOf("sl-1" to 40_000L, "sl-2" to 30_000L),
            suppliers.getLedger(BUSINESS, "sup-1").map { it.id to it.balanceAfterMinor }.toSet(),
        )
        assertEquals(30_000L, suppliers.getSupplierWithBalance(BUSINESS, "sup-1")?.balanceMinor)
        // The 5,000 payment takes its balance from the stored 30,000, giving 25,000, and it is not
        // tied to the purchase.
        val paid = suppliers.insertPaymentAgainstCurrentBalance(ledger("sl-3", "PAYMENT", -5_000).copy(purchaseId = null, branchId = BRANCH))
        assertEquals(25_000L, paid.balanceAfterMinor)
        assertEquals(listOf("sup-1" to 25_000L), suppliers.getSuppliersWithBalances(BUSINESS).map { it.supplier.id to it.balanceMinor })

        val lot = db.batchDao().currentInventoryBatches(BUSINESS, "prod-1").single()
        // The lot row joins the purchase number, invoice number and supplier name of the purchase
        // that created it.
        assertEquals(listOf(BRANCH, "P-0001", "INV-9", "Accra Wholesale"), listOf(lot.batch.branchId, lot.purchaseNumber, lot.invoiceNumber, lot.supplierName))
        assertEquals(4_100L, db.productDao().getById("prod-1")?.costPriceMinor)
        // The 10 units in branch stock come from the single PURCHASE movement.
        assertEquals(10.0, db.stockTransferDao().branchStock(BUSINESS, BRANCH, "prod-1"), 0.0)
        assertEquals("purchase.received", db.auditDao().byId("audit-1")?.eventType)

        val edited = supplier.copy(name = "Accra Wholesale Ltd", phone = null, email = null, address = null, contactPerson = null, note = null, updatedAt = NOW + 9, syncState = "SYNCED")
        // The edit passes the stored supplier as the prior row, and its nulls clear every optional
        // contact field.
        suppliers.writeSupplierInActiveBranch(supplier, edited)
        assertEquals(edited, suppliers.getOperationalSupplierById(BUSINESS, "sup-1"))
    }
}
