/*
 * Posts a credit sale and a later payment for one customer, then reads the running balance back
 * through the ledger, lookup and search queries. The balance is 5_500 owed after the sale and
 * 3_500 after a 2_000 payment. The customer is then edited, and deactivating them while money is
 * still owed is refused.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BRANCH
import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomerDaoTest {
    /**
     * A new instance per test, so each test opens its own database.
     */
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    @Test
    fun creditSaleAndPaymentPostToTheCustomerLedger() = runBlocking {
        DaoTestData.seed(db)
        // The sale item below refers to prod-1, so the product is inserted before the sale.
        db.productDao().insert(DaoTestData.product())
        val customer = CustomerEntity(
            id = "cust-1", businessId = BUSINESS, name = "Esi Mensah", phone = "0244111222", email = "esi@example.com",
            address = "Tema", note = "Pays Fridays", creditLimitMinor = 20_000, createdAt = NOW, updatedAt = NOW + 1, branchId = BRANCH,
        )
        // A null previous row creates the customer; passing the old row with the new one, as
        // below, updates it instead.
        db.customerDao().writeCustomerInActiveBranch(null, customer)
        // A credit sale has nothing paid (amountPaidMinor = 0); the whole 5_500 goes onto the
        // customer's ledger as a CREDIT_SALE entry linked to the sale.
        db.salesWriteDao().completeCreditSale(
            sale = SaleEntity(
                id = "sale-1", businessId = BUSINESS, saleNumber = "S-0001", cashierUserId = USER, subtotalMinor = 5_500,
                totalMinor = 5_500, paymentMethod = "CREDIT", amountPaidMinor = 0, status = "COMPLETED",
                completedAt = NOW, createdAt = NOW, customerId = "cust-1", branchId = BRANCH,
            ),
            items = listOf(
                SaleItemEntity(
                    "item-1", "sale-1", BUSINESS, "prod-1", "Rice 5kg", "SKU-1", "pcs", 1.0, 5_500, 4_000,
                    5_500, lineTotalMinor = 5_500, createdAt = NOW,
                )
            ),
            stockMovements = emptyList(),
            customerLedgerEntry = CustomerLedgerEntryEntity(
                id = "led-1", businessId = BUSINESS, customerId = "cust-1", entryType = "CREDIT_SALE", amountMinor = 5_500,
                createdByUserId = USER, occurredAt = NOW, createdAt = NOW, saleId = "sale-1",
            ),
        )

        // The payment is negative and carries no balance. The DAO works out balanceAfterMinor from
        // the current balance, 5_500 − 2_000 = 3_500, and returns the stored entry.
        val payment = db.customerDao().insertPaymentAgainstCurrentBalance(
            CustomerLedgerEntryEntity(
                id = "led-2", businessId = BUSINESS, customerId = "cust-1", entryType = "PAYMENT", amountMinor = -2_000,
                paymentMethod = "CASH", createdByUserId = USER, occurredAt = NOW + 1, createdAt = NOW + 1, branchId = BRANCH,
            )
        )

        assertEquals(3_500, payment.balanceAfterMinor)
        val ledger = db.customerDao().getLedger(BUSINESS, "cust-1")
        // Sorted by occurredAt here, so the check does not depend on the order getLedger returns.
        assertEquals(listOf("led-1" to 5_500L, "led-2" to 3_500L), ledger.sortedBy { it.occurredAt }.map { it.id to it.balanceAfterMinor })
        assertEquals(payment, db.customerDao().getLastPaymentEntry(BUSINESS))
        assertEquals("led-1", db.customerDao().getCreditSaleEntryForSale(BUSINESS, "sale-1")?.id)
        assertEquals(customer, db.customerDao().getCustomerForSale(BUSINESS, "sale-1"))
        val balance = db.customerDao().getCustomerWithBalance(BUSINESS, "cust-1")
        // The balance query agrees with the last ledger entry: 3_500 owed.
        assertEquals(customer to 3_500L, balance?.customer to balance?.balanceMinor)
        assertEquals(listOf("cust-1"), db.customerDao().searchCustomersWithBalances(BUSINESS, "Esi", 5).map { it.customer.id })

        // The optional fields are cleared to null and the credit limit to 0, so the update must
        // write nulls and zero as well.
        val edited = customer.copy(name = "Esi Mensah-Ofori", phone = null, email = null, address = "Accra", note = null, creditLimitMinor = 0, updatedAt = NOW + 9, syncState = "SYNCED")
        db.customerDao().writeCustomerInActiveBranch(customer, edited)
        assertEquals(edited, db.customerDao().getOperationalCustomerById(BUSINESS, "cust-1"))
        // The customer still owes 3_500, so deactivation throws. runCatching keeps the exception
        // so its message can be checked.
        val blocked = runCatching { db.customerDao().writeCustomerInActiveBranch(edited, edited.copy(isActive = false)) }
        assertEquals("Clear customer debt and store credit before deactivation.", blocked.exceptionOrNull()?.message)
    }
}
