/*
 * Checks the upload queue behind cloud sync. Every kind of row it covers is inserted locally, once
 * each: business, user, product, stock batch, customer, ledger entry, sale, sale item, payment and
 * audit log. Each then shows up in its pending list and adds 1 to its pending count. After each
 * row is marked synced by id, every queue is empty. The pending lists return whole entities, so
 * the equality checks also show that every column survives the round trip.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSyncDaoTest {
    /**
     * Each test gets its own database, closed after it.
     */
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    @Test
    fun newLocalRowsWaitForUploadUntilMarkedSynced() = runBlocking {
        // Seeding also inserts the business and the admin user, and they enter the queue like the
        // rows added below.
        DaoTestData.seed(db)
        db.productDao().insert(DaoTestData.product())
        db.batchDao().insertBatch(DaoTestData.batch())
        // Every optional column is filled, so the pending customer must come back complete to be
        // equal.
        val customer = CustomerEntity(
            id = "cust-1", businessId = BUSINESS, name = "Esi", phone = "0244111222", email = "esi@example.com", address = "Tema",
            note = "VIP", creditLimitMinor = 9_000, createdAt = NOW, updatedAt = NOW + 1, branchId = BRANCH,
        )
        db.customerDao().insertCustomer(customer)
        val ledger = CustomerLedgerEntryEntity(
            id = "led-1", businessId = BUSINESS, customerId = "cust-1", entryType = "OPENING_BALANCE", amountMinor = 1_000,
            paymentMethod = "CASH", referenceType = "opening", referenceId = "ref-1", note = "Carried over", createdByUserId = USER,
            occurredAt = NOW - 1, createdAt = NOW, saleId = null, referenceNumber = "OB-1", balanceAfterMinor = 1_000,
            saleTotalMinor = 2, initialPaymentMinor = 3, openingCreditBalanceMinor = 4, branchId = BRANCH,
        )
        db.customerDao().insertLedgerEntry(ledger)
        // The amounts agree with each other: 5_800 subtotal − 300 discount = 5_500 total; 6_000
        // paid leaves 500 change; 5_500 − 4_000 cost = 1_500 gross profit.
        val sale = SaleEntity(
            id = "sale-1", businessId = BUSINESS, saleNumber = "S-0001", cashierUserId = USER, subtotalMinor = 5_800,
            discountMinor = 300, totalMinor = 5_500, paymentMethod = "CASH", amountPaidMinor = 6_000, changeDueMinor = 500,
            status = "COMPLETED", note = "Walk-in", completedAt = NOW, createdAt = NOW - 1, customerId = "cust-1",
            taxMinor = 100, totalCostMinor = 4_000, grossProfitMinor = 1_500, branchId = BRANCH,
        )
        // Positional arguments up to createdAt, then named ones. The pack unit has a multiplier of
        // 6.0.
        val item = SaleItemEntity(
            "item-1", "sale-1", BUSINESS, "prod-1", "Rice 5kg", "SKU-1", "bag", 1.0, 5_800, 4_000, 5_800, 300, 5_500, NOW,
            lineTaxMinor = 100, lineProfitMinor = 1_500, saleUnit = "pack", unitMultiplier = 6.0, priceTier = "wholesale",
        )
        val payment = SalePaymentEntity("pay-1", "sale-1", BUSINESS, "CASH", 5_500, "RCPT-1", createdAt = NOW)
        // Stock movements, allocations and batch consumption are left empty, so the write adds
        // only the sale, its one item and its one payment.
        db.salesWriteDao().completeSaleWithPayments(
            sale = sale,
            items = listOf(item),
            stockMovements = emptyList(),
            payments = listOf(payment),
            allocations = emptyList(),
            batchConsumption = emptyList(),
        )
        val audit = AuditLogEntity(
            id = "audit-1", businessId = BUSINESS, actorUserId = USER, actorUsername = "owner", eventType = "sale.completed",
            eventMessage = "Sale", actionCode = "sale", entityType = "sale", entityId = "sale-1", metadataJson = """{"n":1}""",
            deviceId = "dev-1", deviceName = "Till 1", originPlatform = "android", createdAt = NOW,
        )
        db.auditDao().insert(audit)

        val sync = db.cloudSyncDao()
        // The business has a pending row, not a count; it is returned itself while unsynced.
        assertEquals(BUSINESS, sync.pendingBusiness(BUSINESS)?.id)
        // Each pending list takes a batch limit; 10 is more than enough for the single row.
        assertEquals(listOf(USER), sync.pendingUsers(BUSINESS, 10).map { it.id })
        assertEquals(listOf(DaoTestData.product()), sync.pendingProducts(BUSINESS, 10))
        assertEquals(listOf(DaoTestData.batch()), sync.pendingStockBatches(BUSINESS, 10))
        assertEquals(listOf(customer), sync.pendingCustomers(BUSINESS, 10))
        assertEquals(listOf(ledger), sync.pendingCustomerLedger(BUSINESS, 10))
        assertEquals(listOf(sale), sync.pendingSales(BUSINESS, 10))
        assertEquals(listOf(item), sync.pendingSaleItems(BUSINESS, 10))
        assertEquals(listOf(payment), sync.pendingSalePayments(BUSINESS, 10))
        assertEquals(listOf(audit), sync.pendingAuditLogs(BUSINESS, 10))
        // Nine counts, one for each queue except the business, in the same order as the pending
        // lists above.
        assertEquals(
            listOf(1, 1, 1, 1, 1, 1, 1, 1, 1),
            listOf(
                sync.pendingUserCount(BUSINESS), sync.pendingProductCount(BUSINESS), sync.pendingStockBatchCount(BUSINESS),
                sync.pendingCustomerCount(BUSINESS), sync.pendingCustomerLedgerCount(BUSINESS), sync.pendingSaleCount(BUSINESS),
                sync.pendingSaleItemCount(BUSINESS), sync.pendingSalePaymentCount(BUSINESS), sync.pendingAuditLogCount(BUSINESS),
            ),
        )
        // The audit DAO has its own pending query, and it agrees with the sync DAO.
        assertEquals(listOf("audit-1"), db.auditDao().pending(BUSINESS, 10).map { it.id })

        // Rows are marked by id. The business is marked by its business id.
        sync.markBusinessSynced(BUSINESS)
        sync.markUserSynced(USER)
        sync.markProductSynced("prod-1")
        sync.markStockBatchSynced("batch-1")
        sync.markCustomerSynced("cust-1")
        sync.markCustomerLedgerSynced("led-1")
        sync.markSaleSynced("sale-1")
        sync.markSaleItemSynced("item-1")
        sync.markSalePaymentSynced("pay-1")
        // The audit row is marked through auditDao, yet the sync DAO's count below also drops to
        // 0, so both DAOs read the same state.
        db.auditDao().markSynced("audit-1")

        assertNull(sync.pendingBusiness(BUSINESS))
        assertEquals(
            List(9) { 0 },
            listOf(
                sync.pendingUserCount(BUSINESS), sync.pendingProductCount(BUSINESS), sync.pendingStockBatchCount(BUSINESS),
                sync.pendingCustomerCount(BUSINESS), sync.pendingCustomerLedgerCount(BUSINESS), sync.pendingSaleCount(BUSINESS),
                sync.pendingSaleItemCount(BUSINESS), sync.pendingSalePaymentCount(BUSINESS), sync.pendingAuditLogCount(BUSINESS),
            ),
        )
        assertEquals(0, db.auditDao().pendingCount(BUSINESS))
        // Marking a sale synced writes SYNCED into the sale row itself, which saleDao reads back.
        assertEquals("SYNCED", db.saleDao().getById("sale-1")?.syncState)
    }
}
