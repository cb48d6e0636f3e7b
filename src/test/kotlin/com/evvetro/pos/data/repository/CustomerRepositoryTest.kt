/*
 * Exercises CustomerRepository on a database built by SalesTestBed, with one customer created in
 * setUp before each test. The payment test inserts a credit-sale ledger entry through the DAO to
 * give the customer a balance. It then checks that the balance, the payment result, the payment
 * receipt and the credit-account listing agree. The credit-limit test sets a limit from text,
 * rejects a negative limit and clears the limit with zero.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomerRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var customers: CustomerRepository
    private lateinit var businessId: String
    private lateinit var adminId: String
    private lateinit var customerId: String

    @Before
    fun setUp() = runBlocking {
        val bed = SalesTestBed().setUp()
        db = bed.db
        businessId = bed.businessId
        adminId = bed.userId
        customers = CustomerRepository(db.customerDao(), db.saleDao(), db.userDao(), bed.audit)
        val created = customers.addCustomer(businessId, "Esi Mensah", "0245550000", "", "", "", adminId)
        // The cast throws ClassCastException if addCustomer returns any other result, which fails
        // every test in the class before its body runs.
        customerId = (created as CustomerActionResult.CustomerCreated).customer.id
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun aPaymentLowersTheBalanceAndCannotExceedIt() = runBlocking {
        val now = System.currentTimeMillis()
        val branchId = customers.getCustomer(businessId, customerId)!!.customer.branchId
        // Writing the ledger row through the DAO gives the customer an owed balance without
        // completing a sale. branchId is copied from the stored customer so that the entry belongs
        // to the customer's branch.
        db.customerDao().insertLedgerEntry(
            CustomerLedgerEntryEntity(
                id = "credit-1", businessId = businessId, customerId = customerId, entryType = "CREDIT_SALE",
                amountMinor = 5_000, createdByUserId = adminId, occurredAt = now, createdAt = now,
                saleId = "sale-1", balanceAfterMinor = 5_000, branchId = branchId
            )
        )
        assertEquals(5_000L, customers.getCustomer(businessId, customerId)!!.balanceMinor)
        // "60.00" is 6,000 minor units, which is above the 5,000 owed, so the payment is refused
        // and nothing is recorded.
        assertTrue(customers.recordPayment(businessId, customerId, adminId, "60.00", "CASH", "") is CustomerActionResult.Error)

        val paid = customers.recordPayment(businessId, customerId, adminId, "20.00", "MOMO", "", "MM-778")
        // The 5,000 owed minus 2,000 paid ("20.00") leaves 3,000.
        assertEquals(3_000L, (paid as CustomerActionResult.PaymentRecorded).remainingBalanceMinor)
        assertEquals("MM-778", paid.referenceNumber)
        assertEquals(3_000L, customers.getCustomer(businessId, customerId)!!.balanceMinor)
        val receipt = customers.getPaymentReceipt(businessId, paid.entryId)!!
        // The payment is stored with the opposite sign to the credit sale that raised the balance.
        assertEquals(-2_000L, receipt.entry.amountMinor)
        assertEquals(3_000L, customers.loadCreditAccounts(businessId).single().ledgerOutstandingMinor)
    }

    @Test
    fun aCreditLimitIsSetAndRemoved() = runBlocking {
        val set = customers.setCreditLimit(businessId, customerId, adminId, "150.00")
        assertEquals(15_000L, (set as CustomerActionResult.CreditLimitUpdated).creditLimitMinor)
        assertEquals(15_000L, customers.getCustomer(businessId, customerId)!!.customer.creditLimitMinor)
        // A negative limit is rejected with an error result.
        assertTrue(customers.setCreditLimit(businessId, customerId, adminId, "-5") is CustomerActionResult.Error)

        // Zero is accepted and stored as 0, which is how this test removes a limit.
        assertTrue(customers.setCreditLimit(businessId, customerId, adminId, "0") is CustomerActionResult.CreditLimitUpdated)
        assertEquals(0L, customers.getCustomer(businessId, customerId)!!.customer.creditLimitMinor)
    }
}
