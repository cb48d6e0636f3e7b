/*
 * Drives SalesRepository end to end on a real database. Each test seeds products and customers
 * through SalesTestBed and calls a sale, hold, return or cancel method. It then checks both the
 * returned result and what was written: stock, batch remainders, payments, balances and statuses.
 * A fresh bed is built before each test and its database is closed after it, so no test sees
 * another's rows. Amounts are minor units: "40" received becomes 4_000, and prices such as 1_000
 * follow the same scale. Quantities are doubles, compared with a small tolerance.
 */
package com.evvetro.pos.data.repository

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesRepositoryTest {
    private lateinit var bed: SalesTestBed
    /**
     * A getter rather than a stored value, because bed is lateinit and only assigned in setUp.
     * Reading it while the class is being constructed would throw.
     */
    private val sales get() = bed.sales

    @Before
    fun setUp() = runBlocking { bed = SalesTestBed().setUp(); Unit }

    @After
    fun tearDown() = bed.close()

    /**
     * Names each line "Product <id>", the same name SalesTestBed.product gives, so carts built
     * here compare equal to the lines the repository hands back on resume.
     */
    private fun cart(vararg lines: Pair<String, Double>) = lines.map { (id, quantity) -> SaleCartLine(id, "Product $id", quantity) }

    /**
     * Unwraps a successful sale and fails the test with the result's text when it is anything
     * else, so a refusal shows its message instead of a bare cast error.
     */
    private fun SaleActionResult.receipt(): CompletedSaleReceipt {
        assertTrue(toString(), this is SaleActionResult.Success)
        return (this as SaleActionResult.Success).receipt
    }

    @Test
    fun cashSaleOfTwoProductsTakesStockEarliestExpiryFirstAndRecordsPayment() = runBlocking {
        val now = System.currentTimeMillis()
        // Two batches of five: batch-a-0 expires in ninety days and batch-a-1 in ten, so the
        // later-received batch is the one that expires first.
        bed.product("a", 1_000, 10.0, listOf(5.0 to now + 90 * DAY, 5.0 to now + 10 * DAY))
        bed.product("b", 250, 5.0)

        // The total is 3 × 1_000 + 2 × 250 = 3_500. "40" received is 4_000, leaving 500 change.
        val receipt = sales.completeSale(bed.businessId, bed.userId, cart("a" to 3.0, "b" to 2.0), "CASH", amountReceivedText = "40").receipt()

        assertEquals(3_500L, receipt.totalMinor)
        assertEquals(500L, receipt.changeDueMinor)
        assertEquals(7.0, bed.stock("a"), 1e-9)
        assertEquals(3.0, bed.stock("b"), 1e-9)
        // Earliest expiry first: all three units come from batch-a-1 (5 → 2), while the
        // later-expiring batch-a-0 keeps its five.
        assertEquals(5.0, bed.db.batchDao().getBatch("batch-a-0")!!.remainingQuantity, 1e-9)
        assertEquals(2.0, bed.db.batchDao().getBatch("batch-a-1")!!.remainingQuantity, 1e-9)
        val payments = bed.db.saleDao().getPaymentsForSale(receipt.saleId)
        // One payment row holding the sale total of 3_500, not the 4_000 handed over.
        assertEquals(listOf("CASH" to 3_500L), payments.map { it.paymentMethod to it.amountMinor })
        assertEquals("VERIFIED", receipt.receiptSecurity?.status)
        assertEquals("COMPLETED", sales.loadSaleDetails(bed.businessId, receipt.saleId)!!.effectiveStatus)
    }

    @Test
    fun creditSaleRaisesTheBalanceAndIsRefusedPastTheCreditLimit() = runBlocking {
        bed.product("a", 1_000, 20.0)
        bed.customer("c1", creditLimitMinor = 10_000)

        // 6 × 1_000 = 6_000, with 1_000 paid now, leaves 5_000 owed against a 10_000 limit.
        val first = sales.completeSale(
            bed.businessId, bed.userId, cart("a" to 6.0), "CREDIT",
            creditInitialPayment = SalePaymentInput("CASH", 1_000), customerId = "c1"
        ).receipt()
        assertEquals(5_000L, first.balanceDueMinor)
        assertEquals(5_000L, bed.db.salesWriteDao().getCustomerCreditBalance(bed.businessId, "c1"))

        // A second 6_000 on credit would take the balance to 11_000, over the limit. It is
        // refused, and neither the balance nor the stock (20 − 6 = 14) moves.
        val refused = sales.completeSale(bed.businessId, bed.userId, cart("a" to 6.0), "CREDIT", customerId = "c1")
        assertEquals(SaleActionResult.Error("Customer credit limit would be exceeded."), refused)
        assertEquals(5_000L, bed.db.salesWriteDao().getCustomerCreditBalance(bed.businessId, "c1"))
        assertEquals(14.0, bed.stock("a"), 1e-9)
    }

    @Test
    fun splitPaymentMustCoverTheTotalExactly() = runBlocking {
        bed.product("a", 1_000, 5.0)

        // The total is 2 × 1_000 = 2_000. These parts add to only 1_500 and are refused.
        val short = sales.completeSale(
            bed.businessId, bed.userId, cart("a" to 2.0), "SPLIT",
            splitPayments = listOf(SalePaymentInput("CASH", 500), SalePaymentInput("MOMO", 1_000, "M-1"))
        )
        assertTrue(short is SaleActionResult.Error)

        val receipt = sales.completeSale(
            bed.businessId, bed.userId, cart("a" to 2.0), "SPLIT",
            splitPayments = listOf(SalePaymentInput("CASH", 500), SalePaymentInput("MOMO", 1_500, "M-1"))
        ).receipt()
        // Sorted by method because the read order is not asserted. CASH then comes first, and
        // MOMO, with its reference, comes second.
        val payments = bed.db.saleDao().getPaymentsForSale(receipt.saleId).sortedBy { it.paymentMethod }
        assertEquals(listOf("CASH" to 500L, "MOMO" to 1_500L), payments.map { it.paymentMethod to it.amountMinor })
        assertEquals("M-1", payments[1].referenceNumber)
    }

    @Test
    fun saleIsRefusedWhenStockIsShort() = runBlocking {
        bed.product("a", 1_000, 2.0)

        // Only two are on hand against three asked.
        val result = sales.completeSale(bed.businessId, bed.userId, cart("a" to 3.0), "CASH")

        assertTrue(result.toString(), (result as SaleActionResult.Error).message.startsWith("Not enough stock for Product a"))
        // A refused sale leaves stock as it was and writes no sale row.
        assertEquals(2.0, bed.stock("a"), 1e-9)
        assertTrue(bed.db.saleDao().getAllSales(bed.businessId).isEmpty())
    }

    @Test
    fun heldSaleResumesAndIsClosedByTheCheckout() = runBlocking {
        bed.product("a", 1_000, 5.0)
        // Holds a two-unit cart with a note. The summary's id is what both resume and checkout
        // take afterwards.
        val held = sales.holdSale(bed.businessId, bed.userId, cart("a" to 2.0), "CASH", null, SaleDiscountInput(), "Table 3", 30)
        val summary = (held as HeldSaleActionResult.Held).summary
        assertEquals(1, sales.countHeldSales(bed.businessId, bed.userId))

        val resumed = sales.resumeHeldSale(bed.businessId, bed.userId, summary.id) as HeldSaleResumeResult.Success
        assertEquals(cart("a" to 2.0), resumed.value.lines)
        assertEquals("Table 3", resumed.value.note)
        // Passing heldSaleId ties this checkout to the hold, which removes it from the held count
        // and marks it RESUMED.
        sales.completeSale(bed.businessId, bed.userId, resumed.value.lines, "CASH", heldSaleId = summary.id).receipt()

        assertEquals(0, sales.countHeldSales(bed.businessId, bed.userId))
        assertEquals(HeldSaleStatuses.RESUMED, bed.db.heldSaleDao().getOwned(summary.id, bed.businessId, bed.userId)!!.status)
    }

    @Test
    fun partialReturnsRefundOneItemAndPutAnotherOnStoreCredit() = runBlocking {
        // One batch of five with no expiry, so returned units can be traced back into it.
        bed.product("a", 1_000, 5.0, listOf(5.0 to null))
        bed.customer("c1")
        // Selling three leaves both stock and the batch at 2.
        val receipt = sales.completeSale(bed.businessId, bed.userId, cart("a" to 3.0), "CASH", customerId = "c1").receipt()
        val itemId = bed.db.saleDao().getItemsForSale(receipt.saleId).single().id

        // Returns need an approver's username and credential. This first unit is refunded in cash
        // at its 1_000 price.
        val refund = sales.processReturn(
            bed.businessId, bed.userId, receipt.saleId, mapOf(itemId to 1.0), "Damaged box",
            refundMethod = "CASH", approverUsername = "owner", approverCredential = "2468"
        ) as SaleReturnActionResult.Success
        // The second unit goes to the customer's store credit instead of cash.
        val credit = sales.processReturn(
            bed.businessId, bed.userId, receipt.saleId, mapOf(itemId to 1.0), "Wrong size",
            refundMethod = "STORE_CREDIT", approverUsername = "owner", approverCredential = "2468"
        ) as SaleReturnActionResult.Success

        assertEquals(1_000L, refund.settledRefundMinor)
        assertEquals(1_000L, credit.storeCreditMinor)
        assertEquals("PARTIALLY_RETURNED", credit.effectiveStatus)
        assertEquals(1_000L, bed.db.salesWriteDao().getStoreCreditBalance(bed.businessId, "c1"))
        // Two units come back in, so stock goes from 2 to 4 and the batch does likewise.
        assertEquals(4.0, bed.stock("a"), 1e-9)
        assertEquals(4.0, bed.db.batchDao().getBatch("batch-a-0")!!.remainingQuantity, 1e-9)
        // Of the three sold, two are already returned, so asking for two more is refused.
        val tooMany = sales.processReturn(
            bed.businessId, bed.userId, receipt.saleId, mapOf(itemId to 2.0), "Again",
            approverUsername = "owner", approverCredential = "2468"
        )
        assertTrue(tooMany.toString(), tooMany is SaleReturnActionResult.Error)
    }

    @Test
    fun cancellationNeedsAnApproverAndRestoresStock() = runBlocking {
        bed.product("a", 1_000, 5.0)
        val receipt = sales.completeSale(bed.businessId, bed.userId, cart("a" to 2.0), "CASH").receipt()

        // Without approver details the cancellation is refused, and stock stays at 5 − 2 = 3.
        val refused = sales.cancelSale(bed.businessId, bed.userId, receipt.saleId, "Customer changed mind")
        assertTrue(refused.toString(), refused is SaleReturnActionResult.Error)
        assertEquals(3.0, bed.stock("a"), 1e-9)

        val cancelled = sales.cancelSale(
            bed.businessId, bed.userId, receipt.saleId, "Customer changed mind", "owner", "2468"
        ) as SaleReturnActionResult.Success
        assertEquals("CANCELLED", cancelled.effectiveStatus)
        // The full 2 × 1_000 is refunded and both units go back on hand.
        assertEquals(2_000L, cancelled.settledRefundMinor)
        assertEquals(5.0, bed.stock("a"), 1e-9)
        assertEquals("CANCELLED", sales.loadSaleDetails(bed.businessId, receipt.saleId)!!.effectiveStatus)
    }

    private companion object {
        /**
         * One day in milliseconds, used to place batch expiries relative to now.
         */
        const val DAY = 86_400_000L
    }
}
